// Stand-in for Epic Fight's Animations.
package yesman.epicfight.gameasset;

public class Animations {
}
