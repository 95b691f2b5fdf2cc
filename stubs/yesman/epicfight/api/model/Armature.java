// Stand-in for Epic Fight's Armature: a named skeleton of joints, indexed in order.
package yesman.epicfight.api.model;

import java.util.List;

public class Armature {
    private final String name;
    private final List<String> joints;

    public Armature(String name, List<String> joints) {
        this.name = name;
        this.joints = List.copyOf(joints);
    }

    public int getJointNumber() {
        return joints.size();
    }

    @Override
    public String toString() {
        return name;
    }
}
