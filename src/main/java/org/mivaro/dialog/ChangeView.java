/*
 * Holds one option of the change-view dialog: its label, the ids of the layout, image and text
 * views it drives, its two icon resources and its selection flags.
 */
package org.mivaro.dialog;

class ChangeView  {
	private int selectedImage, unSelectedImage, textId, layoutId, imageId;
	/**
	 * These fields are package-visible so ChangeViews can copy selected into savedSelected when
	 * the dialog opens and copy it back on cancel.
	 */
	boolean selected, savedSelected;
	private String label;

	public ChangeView(String label, int layoutId, int imageId, int selectedImage, int unSelectedImage, int textId) {
		this.label = label;
		this.layoutId = layoutId;
		this.imageId = imageId;
		this.selectedImage = selectedImage;
		this.unSelectedImage = unSelectedImage;
		this.textId = textId;
	}

	public int getImageId() {
		return imageId;
	}

	public String getLabel() {
		return label;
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

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
