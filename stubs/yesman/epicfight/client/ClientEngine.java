// Stand-in for Epic Fight's ClientEngine.
package yesman.epicfight.client;

public class ClientEngine {
}
