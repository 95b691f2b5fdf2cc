#version 150

// The quad is already in clip space (-1..1); its UVs run 0..1 over the scene copy.
in vec3 Position;
in vec2 UV0;

out vec2 texCoord;

void main() {
    gl_Position = vec4(Position, 1.0);
    texCoord = UV0;
}
