/*
 * Holds an image path together with an integer type code. The type starts as the profile code, 0,
 * and the nested ImageType constants give 0, 1 and 2.
 */
package com.elrafen.infi.model;

public class ImageHandlingModel {

    public static final  class ImageType {
        public static final int ProfileImage = 0;
        public static final int PostImage = 1;
        public static final int GalleryImage= 2;
    }
    public  String imgPath;
    public class ImagePathToBeSavedInAws
    {
        public static final String galleryImagePath = "";
        public static final String profileImagePath = "";
    }
    public int mImgType = ImageType.ProfileImage;

}
