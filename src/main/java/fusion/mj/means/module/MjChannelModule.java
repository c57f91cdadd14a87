package fusion.mj.means.module;

/**
 * This SDK's own channel module. It needs no splash hooks, so the splash goes straight on to the
 * picture or the game.
 */
public class MjChannelModule implements CommonInterface {
    @Override
    public String getModuleName() {
        return getClass().getName();
    }
}
