/*
 * Remote image view for menu artwork, keyed by ImageSpec objects instead of URLs. Each spec
 * carries a category, code and size that together form a stable name. That name serves both as the
 * cached file name and for looking up an image bundled as a drawable. A bundled match is decoded
 * directly, and thumbnails with a bundled match are reported by hasThumbnail. Specs are built only
 * through the nested subclasses, which take the URL from their arguments or from the product and
 * nutrition caches.
 */
package sg.com.brabera.mcdonalds.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import java.io.File;
import java.util.Locale;

import app.navigation.App;
import app.config.NutritionCache;
import app.config.ProductCatalog;
import res.DrawableIds;
import sg.com.brabera.wos.rests.v2.data.business.Image;
import sg.com.brabera.wos.rests.v2.data.business.Product;
import sg.com.brabera.wos.rests.v2.data.business.ProductNutritionInfo;

public class MenuLoaderImageView extends RemoteImageLayout<MenuLoaderImageView.ImageSpec> {
    public static class ImageSpec {
        protected String imageUrl;
        protected String category;
        protected String code;
        protected MarketUtils.ImageSize imageType;

        /**
         * Private, so only the nested subclasses can create specs, and each of them sets category,
         * code and size.
         */
        private ImageSpec() {
        }
    }

    /**
     * Same category and code as NCategoryImage; only the size differs, so the two get distinct
     * file names.
     */
    public static class NCategoryThumb extends ImageSpec {
        public NCategoryThumb(int categoryCode, String imageUrl) {
            super();
            this.code = Integer.toString(categoryCode);
            this.category = "ncategory";
            this.imageUrl = imageUrl;
            this.imageType = MarketUtils.ImageSize.THUMB;
        }
    }

    public static class NCategoryImage extends ImageSpec {
        public NCategoryImage(int categoryCode, String imageUrl) {
            super();
            this.code = Integer.toString(categoryCode);
            this.category = "ncategory";
            this.imageUrl = imageUrl;
            this.imageType = MarketUtils.ImageSize.LARGE;
        }
    }

    public static class CategoryImage extends ImageSpec {
        public CategoryImage(int menuCode, int categoryCode, String imageUrl) {
            super();
            // Menu and category codes joined, e.g. menu 3 and category 12 give code "3_12".
            this.code = menuCode + "_" + categoryCode;
            this.category = "category";
            this.imageUrl = imageUrl;
            this.imageType = MarketUtils.ImageSize.THUMB;
        }
    }

    public static class ProductImage extends ImageSpec {
        public ProductImage(Product product, MarketUtils.ImageSize size) {
            super();
            this.code = product.getProductCode();
            this.category = "product";
            this.imageType = size;

            Image img = ProductCatalog.getInstance().getProductImage(product, size);
            // When the catalog has no image for this size, imageUrl stays null and encodeUrl
            // returns null.
            if (img != null)
                this.imageUrl = img.getImageUrl();
        }

        public ProductImage(ProductNutritionInfo product, MarketUtils.ImageSize size) {
            super();
            this.code = product.getProductCode();
            this.category = "product";
            this.imageType = size;

            Image img = NutritionCache.getInstance().getProductImage(product, size);
            if (img != null)
                this.imageUrl = img.getImageUrl();
        }
    }

    public MenuLoaderImageView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    protected File getCacheDirectory() {
        // Under the files directory rather than the cache directory, so the system does not clear
        // these images when storage runs low.
        File cacheDir = new File(App.getInstance().getFilesDir(), "imgs");
        if (!cacheDir.isDirectory()) {
            cacheDir.mkdir();
        }
        return cacheDir;
    }

    @Override
    protected String getFileName(ImageSpec spec) {
        // E.g. CategoryImage(3, 12, url) gives "category_3_12_" plus the lower-cased size. The
        // English locale keeps lower-casing stable across device languages, and the result doubles
        // as a drawable resource name.
        return spec.category + "_" + spec.code + "_" + spec.imageType.toString().toLowerCase(Locale.ENGLISH);
    }

    @Override
    protected Bitmap loadDrawableBitmap(ImageSpec spec, int width, int height) {
        String packageName = App.getInstance().getPackageName();
        String fileName = getFileName(spec);
        int imgResId = this.getContext().getResources().getIdentifier(fileName, "drawable", packageName);

        // getIdentifier returns 0 when no such drawable exists, so null here means no bundled
        // image.
        if (imgResId > 0) {
            return decodeResourceAndCache(imgResId, spec, width, height);
        }

        return null;
    }

    @Override
    protected String encodeUrl(ImageSpec spec) {
        String url = spec.imageUrl;
        if (url != null)
            return url.replaceAll(" ", "%20");
        return null;
    }

    @Override
    protected int getPlaceholderResId(ImageSpec spec) {
        // A null spec or any non-thumb size gets the large placeholder.
        if (spec != null && spec.imageType == MarketUtils.ImageSize.THUMB)
            return DrawableIds.placeholderThumb;
        return DrawableIds.placeholder;
    }

    @Override
    protected boolean hasThumbnail(ImageSpec spec) {
        if (spec.imageType == MarketUtils.ImageSize.THUMB) {
            String packageName = App.getInstance().getPackageName();
            String fileName = getFileName(spec);
            int imgResId = this.getContext().getResources().getIdentifier(fileName, "drawable", packageName);
            return (imgResId > 0);
        }
        return false;
    }
}
