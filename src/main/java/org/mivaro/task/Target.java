package org.mivaro.task;

/**
 * What an uploaded file is for. toString gives the value sent as the filebin "target" parameter.
 */
public enum Target {
    PROFILE_PHOTO("profile_photo"),
    PROFILE_BANNER("profile_banner"),
    SERVE_FILE("serve_file");

    private final String value;

    Target(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
