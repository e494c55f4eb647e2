/*
 * Serializable record of one image: its id, thumbnail path, full path and whether it is selected.
 */
package com.jalridor.wfp.issuenews;

import java.io.Serializable;

public class ImageItem implements Serializable {
	public String  imageId;  
	
	public String  thumbnailPath; 
	public String  imagePath; 
	
	public boolean isSelected = false;
}
