// Stand-in for the ShareSDK sharing service: lets the code run; nothing is shared.
package cn.sharesdk.framework;

/** A sharing platform, known by its name. */
public class Platform {

    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
