#version 150

uniform sampler2D SceneSampler;
uniform vec2 ScreenSize;
uniform vec2 Center;
uniform float Radius;
uniform float Thickness;
uniform float Time;
uniform float Strength;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    // Center, Radius and Thickness are in pixels, y growing from the bottom like the UVs.
    vec2 pixel = texCoord * ScreenSize;
    vec2 fromCenter = pixel - Center;
    float distance = length(fromCenter);
    // 1 on the ring's middle line, falling to 0 at its inner and outer edges.
    float ring = 1.0 - clamp(abs(distance - Radius) / (0.5 * Thickness), 0.0, 1.0);
    // A ripple moving outward over time varies the push between half and all of the strength.
    float ripple = 0.75 + 0.25 * sin(distance * 0.2 - Time);
    vec2 outward = distance > 0.0 ? fromCenter / distance : vec2(0.0);
    vec2 shifted = pixel - outward * ring * ripple * Strength;
    fragColor = texture(SceneSampler, shifted / ScreenSize);
}
