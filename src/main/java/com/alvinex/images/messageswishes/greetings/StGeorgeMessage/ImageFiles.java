/*
 * Builds a path for a new JPEG under a fixed folder on external storage. It creates the folder
 * when it is absent and keeps drawing random numeric names until it finds one that is not already
 * on disk.
 */
package com.alvinex.images.messageswishes.greetings.StGeorgeMessage;

import android.os.Environment;

import java.io.File;
import java.util.Random;

public final class ImageFiles {

    public static  final  String imageDirectory = Environment.getExternalStorageDirectory()+ File.separator +"father day";

    public static String createImageFilePath(){

        File dir =new File(imageDirectory);
        if(!dir.exists()){
            dir.mkdirs();
        }
        File file =null;
        // The fixed seed makes every call walk the same number sequence, so the loop steps past
        // names that earlier saves already used; nextInt() can be negative, which gives names such
        // as image--5.jpg.
        Random random =new Random(10000);
        // pick a file name that is not taken yet
        file=new File(dir,"image-"+random.nextInt()+".jpg");
        while(file.exists()) {
            file = new File(dir, "image-" + random.nextInt() +".jpg");

        }
     return file.getAbsolutePath();
    }
}
