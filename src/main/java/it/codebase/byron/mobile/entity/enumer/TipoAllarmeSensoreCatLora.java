package it.codebase.byron.mobile.entity.enumer;

/**
 * Kind of event reported by a LoRa sensor. The server sends the constant name; getValue is the
 * text shown to the operator.
 */
public enum TipoAllarmeSensoreCatLora {
	Esistenza_in_vita_Voltaggio("Esistenza in vita / Voltaggio"),
	Monitoraggio_Pir("Monitoraggio PIR"),
	Armamento("Armamento"),
	Disarmo("Disarmo");

	private final String value;

	TipoAllarmeSensoreCatLora(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
