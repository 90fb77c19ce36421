// Stand-in for Google Play services (com.google.android.gms.drive.MetadataChangeSet), which no
// reachable registry serves: the metadata of a new file. The local folder keeps only the title
// (as the file name); the MIME type and the star are accepted and not stored.
package com.google.android.gms.drive;

public class MetadataChangeSet {
    private final String title;

    private MetadataChangeSet(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public static class Builder {
        private String title = "untitled";

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            return this;
        }

        public Builder setStarred(boolean starred) {
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(title);
        }
    }
}
