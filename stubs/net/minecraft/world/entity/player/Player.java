// Stand-in for Minecraft's Player: XP level, game mode and attack strength. getComboCount stands
// for the accessor that Better Combat mixes into players.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    public int experienceLevel;
    private boolean creative;
    private float attackStrengthScale = 1.0f;
    private int comboCount;

    public Player(Level level) {
        super(level);
    }

    public boolean isCreative() { return creative; }
    public void setCreative(boolean creative) { this.creative = creative; }
    /**
     * Returns the set value and ignores partialTick; Minecraft computes it from the swing timer.
     */
    public float getAttackStrengthScale(float partialTick) { return attackStrengthScale; }
    public void setAttackStrengthScale(float scale) { this.attackStrengthScale = scale; }
    public int getComboCount() { return comboCount; }
    public void setComboCount(int comboCount) { this.comboCount = comboCount; }
}
