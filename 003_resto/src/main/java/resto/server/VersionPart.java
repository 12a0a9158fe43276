package resto.server;

/**
 * How far two versions are compared: the index is the number of leading version components
 * (major, minor, build, revision, build time) that take part.
 */
public enum VersionPart {
    /**
     * Index 4 covers major, minor, build and revision, leaving build time out.
     */
    REVISION(4);

    private final int index;

    VersionPart(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
