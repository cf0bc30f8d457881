// Stand-in for VC Gliders' camera point-of-view message.
package net.venturecraft.gliders.network;

public record MessagePOV(String pov) {
}
