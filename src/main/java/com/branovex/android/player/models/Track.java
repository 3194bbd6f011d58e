/*
 * Holds the id, language, name and MIME type that audio and subtitle tracks share, as plain
 * settable fields that stay null until set. The class is package-private and abstract, so outside
 * this package these getters and setters are reached only through its subclasses.
 */
package com.branovex.android.player.models;

/**
 * What audio and subtitle tracks have in common.
 */
abstract class Track {

    private String id;
    private String language;
    private String name;
    private String mimeType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
