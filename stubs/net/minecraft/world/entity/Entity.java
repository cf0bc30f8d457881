// Stand-in for Minecraft's Entity: plain state with setters for what the mod reads, and
// NeoForge's data attachments, saved and loaded through their codecs.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class Entity {
    public float fallDistance;
    /** Set when the server must send this entity's motion to the client. */
    public boolean hurtMarked;
    private final Level level;
    private UUID uuid = UUID.randomUUID();
    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();
    private double x;
    private double y;
    private double z;
    private Vec3 deltaMovement = Vec3.ZERO;
    /**
     * This starts true here, while a new Minecraft entity is off the ground until a move lands it.
     */
    private boolean onGround = true;
    private boolean sprinting;
    private boolean swimming;
    private boolean inWater;
    private boolean underWater;
    private boolean shiftKeyDown;

    public Entity(Level level) {
        this.level = level;
    }

    public Level level() { return level; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(double x, double y, double z) { this.deltaMovement = new Vec3(x, y, z); }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public boolean isSwimming() { return swimming; }
    public void setSwimming(boolean swimming) { this.swimming = swimming; }
    public boolean isInWater() { return inWater; }
    public void setInWater(boolean inWater) { this.inWater = inWater; }
    /**
     * This reads only the water flag, while Minecraft's version is also true inside a bubble
     * column.
     */
    public boolean isInWaterOrBubble() { return inWater; }
    public boolean isUnderWater() { return underWater; }
    public void setUnderWater(boolean underWater) { this.underWater = underWater; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }

    /** One attachment per type, made from the type's default on first read. */
    @SuppressWarnings("unchecked")
    public <T> T getData(Supplier<AttachmentType<T>> type) {
        AttachmentType<T> t = type.get();
        return (T) attachments.computeIfAbsent(t, k -> t.defaultValue().get());
    }

    /** Saves each attachment whose type has a codec, keyed by the type's registry id. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> saveAttachments() {
        Map<String, Object> out = new HashMap<>();
        attachments.forEach((type, value) -> {
            if (type.codec() != null) {
                out.put(NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type).toString(),
                        ((AttachmentType<Object>) type).codec().encode(value));
            }
        });
        return out;
    }

    public void loadAttachments(Map<String, Object> saved) {
        saved.forEach((id, data) -> NeoForgeRegistries.ATTACHMENT_TYPES.getHolder(ResourceLocation.parse(id))
                .ifPresent(h -> attachments.put(h.value(), h.value().codec().decode(data))));
    }
}
