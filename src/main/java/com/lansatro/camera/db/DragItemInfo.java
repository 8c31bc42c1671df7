/*
 * Public holder pairing a dragged item object with its display ImageView.
 */
package com.lansatro.camera.db;

import android.widget.ImageView;

public class DragItemInfo {
    
    /*拖曳项目主体*/
    public Object obj;
    
    /*拖曳项目显示图片*/
    public ImageView dragImgView;

}
