package it.codebase.byron.mobile.entity;

/**
 * Company vehicle (table Automezzo); qrcode is the code printed on the vehicle.
 */
public class Automezzo implements MagAut {

	private Long id;
	private String descrizione;
	private String qrcode;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	public String getQrcode() {
		return qrcode;
	}

	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}

}
