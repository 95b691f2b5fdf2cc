// Stand-in for Epic Fight's StunType: the kind of stun a hit causes; the mod only passes the type through, so it names no values.
package yesman.epicfight.world.damagesource;

public enum StunType {
    /**
     * No constants here, unlike Epic Fight's StunType, which names several kinds of stun.
     */
    ;
}
