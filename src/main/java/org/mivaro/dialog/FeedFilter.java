/*
 * Holds one feed filter option: the value reported when it is chosen, the ids of the layout, image
 * and text views it drives, its two icon resources and its selection flags.
 */
package org.mivaro.dialog;

class FeedFilter  {
	private String value;
	private int selectedImage, unSelectedImage, textId, layoutId, imageId;
	/**
	 * These fields are package-visible so FeedFilters and FilterDialog can flip and snapshot them
	 * directly. Any number of filters can be selected at once.
	 */
	boolean selected, savedSelected;

	public FeedFilter(String value, int layoutId, int imageId, int selectedImage, int unSelectedImage, int textId) {
		this.value = value;
		this.layoutId = layoutId;
		this.imageId = imageId;
		this.selectedImage = selectedImage;
		this.unSelectedImage = unSelectedImage;
		this.textId = textId;
	}

	public int getImageId() {
		return imageId;
	}

	public int getLayoutId() {
		return layoutId;
	}

	public int getSelectedImage() {
		return selectedImage;
	}

	public int getTextId() {
		return textId;
	}

	public int getUnSelectedImage() {
		return unSelectedImage;
	}

	public String getValue() {
		return value;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
