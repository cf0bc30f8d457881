// Stand-in for Minecraft's Level: which side it runs on, and the game time.
package net.minecraft.world.level;

public class Level {
    private final boolean clientSide;
    private long gameTime;

    public Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public long getGameTime() {
        return gameTime;
    }

    /**
     * Only moves when set; nothing here advances it per tick.
     */
    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }
}
