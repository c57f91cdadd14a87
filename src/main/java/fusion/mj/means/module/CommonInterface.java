package fusion.mj.means.module;

/**
 * A channel module. One that also implements IwelcomeActivityProxy gets the splash's lifecycle.
 */
public interface CommonInterface {
    String getModuleName();
}
