/*
 * Holds one menu item: its id, label, an Integer image reference and the image width and height.
 * The two constructors differ only in the id type, and the Integer one widens the id, so both fill
 * the same Long field.
 */
package it.codebase.byron.mobile.entity;

public class CustomMenuEntry {

	private String voceMenu;

	private Integer layoutImage;

	private Integer widthImg;

	private Integer heightImg;
	
	private Long idVoce;

	public CustomMenuEntry(Long idVoce, String voceMenu, Integer layoutImage, Integer widthImg, Integer heightImg){

		this.setVoceMenu(voceMenu);

		this.setLayoutImage(layoutImage);

		this.setWidthImg(widthImg);

		this.setHeightImg(heightImg);
		
		this.setIdVoce(idVoce);

	}
	
	/**
	 * idVoce.longValue() throws NullPointerException on a null Integer; a bare null literal will
	 * not compile here, since both constructors match it.
	 */
	public CustomMenuEntry(Integer idVoce, String voceMenu, Integer layoutImage, Integer widthImg, Integer heightImg){

		this.setVoceMenu(voceMenu);

		this.setLayoutImage(layoutImage);

		this.setWidthImg(widthImg);

		this.setHeightImg(heightImg);
		
		this.setIdVoce(idVoce.longValue());

	}

	/**
	 * Returns int, so a null heightImg, or widthImg below, throws on unboxing.
	 */
	public int getHeightImg() {
		return heightImg;
	}

	public void setHeightImg(Integer heightImg) {
		this.heightImg = heightImg;
	}

	public int getWidthImg() {
		return widthImg;
	}

	public void setWidthImg(Integer widthImg) {
		this.widthImg = widthImg;
	}

	public Integer getLayoutImage() {
		return layoutImage;
	}

	public void setLayoutImage(Integer layoutImage) {
		this.layoutImage = layoutImage;
	}

	public String getVoceMenu() {
		return voceMenu;
	}

	public void setVoceMenu(String voceMenu) {
		this.voceMenu = voceMenu;
	}

	public Long getIdVoce() {
		return idVoce;
	}

	public void setIdVoce(Long idVoce) {
		this.idVoce = idVoce;
	}

}
