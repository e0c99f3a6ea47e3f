/* Stand-in for the Facebook SDK's SharePhotoContent. */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public class SharePhotoContent extends ShareContent {

    private final List<SharePhoto> photos;

    private SharePhotoContent(List<SharePhoto> photos) {
        this.photos = photos;
    }

    /**
     * describe exists only in this stub, for its share screen.
     */
    @Override
    public String describe() {
        int pixels = 0;
        for (SharePhoto p : photos) {
            pixels += p.bitmap == null ? 0 : p.bitmap.getWidth() * p.bitmap.getHeight();
        }
        return photos.size() + " photo(s), " + pixels + " pixels";
    }

    public static class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(new ArrayList<>(photos));
        }
    }
}
