package selriVik;

import java.util.ArrayList;

/**
 * Writes and reads the 5-byte message number that precedes the outer ASN tag of every message.
 */
public class CabeceraMensaje {
	
	/**
	 * Añade el número del mensaje al inicio de la cabecera
	 * @param mensaje Mensaje al que se le añadirá el número
	 * @param numMensaje número del mensaje 
	 * @return nueva mensaje con el número añadido
	 */
	public static byte[] anadirNumMensajeAMensaje(byte[] mensaje,int numMensaje) {
	
		byte[] NUMEROMENSAJEyASN;
		
		try {
			
			//se normaliza el tamaño del número del mensaje para que sean 5 bytes
			NUMEROMENSAJEyASN= new byte[mensaje.length+5];
			// Example: 258 becomes {02,01,00,00}, least significant byte first. The loop then
			// writes 00 00 00 01 02: the padding byte first, then the most significant byte first.
			byte[] numeroMensaje= Conversiones.intToByteArray(numMensaje);
			
			//se introducen primero los 5 caracteres que representan el número de mensaje
			int indiceNUMEROMENSAJEyASN=0;
			for(int z=4;z>=0;z--) {
				if(z<numeroMensaje.length) { //el número ocupa 4 bytes, el resto se rellena con 0
					NUMEROMENSAJEyASN[indiceNUMEROMENSAJEyASN]=numeroMensaje[z];
				}else {
					NUMEROMENSAJEyASN[indiceNUMEROMENSAJEyASN]=0x00;
				}
				indiceNUMEROMENSAJEyASN++;
			}
			
			//Se añade ahora el mensaje al completo
			for(int z=0; z<mensaje.length;z++) {
				NUMEROMENSAJEyASN[z+5]=mensaje[z];
			}
			
		}catch(Exception e) {
			// A null mensaje ends up here, so the method returns null.
			NUMEROMENSAJEyASN=null;
		}
		
		return NUMEROMENSAJEyASN;
	} 
	
	
	/**
	 * numMensaje and tag must each already hold one element. numMensaje.set runs outside the try,
	 * so an empty list throws to the caller.
	 */
	public static boolean cogerNumeroYTagDelMensaje(byte[] mensaje, ArrayList<Integer>numMensaje,ArrayList<Byte>tag) {
		
		boolean correcto=false;
		numMensaje.set(0, 0);
		
		try {
			
			//Si el mensaje no contiene el número de mensaje y el tag:
			if(mensaje.length<6) {
				return correcto;
			}
			
			//Se coge el numero de mensaje y se pone en un array
			byte[] numMensajeEnBytes= new byte[5];
			int indiceNumMensaje=5;
			for(int i=0;i<5;i++) {
				numMensajeEnBytes[i]=mensaje[indiceNumMensaje];
				indiceNumMensaje=indiceNumMensaje-1;
			}
			// byteArrayToInt reverses the copy back and combines only its first four bytes. Header
			// bytes 1 to 4 therefore form the number, most significant first.
			numMensaje.set(0, Conversiones.byteArrayToInt(numMensajeEnBytes));
			
			//Se coge el Tag del mensaje
			tag.set(0, mensaje[5]);
			correcto=true;
			
		}catch(Exception e) {}
		
		return correcto;
	}

}
