// Stand-in for Epic Fight's SingleGroupVertexBuilder.
package yesman.epicfight.api.client.model;

public class SingleGroupVertexBuilder {
}
