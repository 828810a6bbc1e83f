/*
 * Public-field carrier for a message's text, date text, type, room name and room id.
 */
package elbeTia;

public class SmsXml {

	public String sms;
	public String fecha;
	public int tipo;
	public String sala;
	public int idSala;
	
	public SmsXml(String sms, String fecha, int tipo, String sala, int idSala) {
		this.sms = sms;
		this.fecha = fecha;
		this.tipo = tipo;
		this.sala = sala;
		this.idSala = idSala;
	}
	
}
