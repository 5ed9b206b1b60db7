/*
 * Holds the image URLs of a product, a default plus several sized variants in ImageDimensions,
 * together with store and product ids. setDefaultImageInto shows a product's default image in an
 * ImageView. On a background thread it reads the cached ImageLinks from the local database by
 * product local id. If nothing is cached, it fetches the links from the API and persists them. It
 * then hands the default URL to Picasso on the main thread.
 */
package com.zaldarex.dimmi.model;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.zaldarex.dimmi.carselection.ProductApi;
import com.zaldarex.dimmi.dao.ImagesDAO;
import com.zaldarex.dimmi.dao.UserDAO;
import com.zaldarex.dimmi.utility.Utility;
import com.squareup.picasso.Picasso;

import java.io.Serializable;

public class ImageLinks extends AbstractEntity {

    private ImageDimensions imageDimensions;
    private String imageDefault;
    private int storeId;
    private int productId;

    /**
     * The dimensions object is created eagerly, so getImageDimensions returns a usable instance
     * until the setter replaces it.
     */
    public ImageLinks() {
        imageDimensions = new ImageDimensions();
    }

    public String getImageDefault() {
        return imageDefault;
    }
    public void setImageDefault(String imageDefault) {
        this.imageDefault = imageDefault;
    }

    public int getStoreId() {
        return storeId;
    }
    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }
    public void setProductId(int productId) {
        this.productId = productId;
    }
    public int getProductId() {
        return productId;
    }
    public ImageDimensions getImageDimensions() {
        return imageDimensions;
    }

    public void setImageDimensions(ImageDimensions imageDimensions) {
        this.imageDimensions = imageDimensions;
    }

    public static class ImageDimensions implements Serializable{
        private String thumbnail;
        private String logoAndroidSmall;
        private String logoAndroidMedium;
        private String logoAndroidLarge;
        private String thumbnailAdminAvatar;
        private String thumbnailStore;

        public ImageDimensions() {
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public String getLogoAndroidSmall() {
            return logoAndroidSmall;
        }

        public void setLogoAndroidSmall(String logoAndroidSmall) {
            this.logoAndroidSmall = logoAndroidSmall;
        }

        public String getLogoAndroidMedium() {
            return logoAndroidMedium;
        }

        public void setLogoAndroidMedium(String logoAndroidMedium) {
            this.logoAndroidMedium = logoAndroidMedium;
        }

        public String getLogoAndroidLarge() {
            return logoAndroidLarge;
        }

        public void setLogoAndroidLarge(String logoAndroidLarge) {
            this.logoAndroidLarge = logoAndroidLarge;
        }

        public String getThumbnailAdminAvatar() {
            return thumbnailAdminAvatar;
        }

        public void setThumbnailAdminAvatar(String thumbnailAdminAvatar) {
            this.thumbnailAdminAvatar = thumbnailAdminAvatar;
        }

        public String getThumbnailStore() {
            return thumbnailStore;
        }

        public void setThumbnailStore(String thumbnailStore) {
            this.thumbnailStore = thumbnailStore;
        }
    }

    public static void setDefaultImageInto(final Context context, final int productId,
                                           final ImageView imageView){
        // doInBackground runs on a worker thread and onPostExecute on the UI thread, which keeps
        // database and network work off the main thread. Each call starts a new task, with no
        // cancellation tied to the view.
        new AsyncTask<Void, Void, ImageLinks>() {
            @Override
            protected ImageLinks doInBackground(Void... params) {
                ImagesDAO imagesDAO = new ImagesDAO(context);
                // The productId argument is used as the product's local database id.
                ImageLinks images = imagesDAO.findByProductLocalId(productId);
                if (images == null) {
                    UserDAO userDAO = new UserDAO(context);
                    UserModel user = userDAO.findUser();
                    // The stored user's token and the device id authenticate the API request.
                    ProductApi api = new ProductApi(user.getToken(),
                            Utility.getDeviceId(context));
                    images = api.getImagesByProductId(productId);
                    // The product id is set before persisting, so the next findByProductLocalId
                    // call for this product finds the row and skips the network.
                    images.setProductId(productId);
                    imagesDAO.persist(images);
                }
                return images;
            }

            @Override
            protected void onPostExecute(ImageLinks images) {
                // Picasso loads the URL asynchronously and places the image into the view when it
                // is ready.
                Picasso.with(context).load(images.getImageDefault()).into(imageView);
            }
        }.execute();
    }
}
