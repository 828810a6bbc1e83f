package quaroLin;

import java.util.ArrayList;
import java.util.List;

//Clase que ofrece los servicios de codificar y decodificar los tipos de datos primitivos(Integer, String, Binary) en una aplicación ASN.1
public class ASNPrimitivesTypesDecoder {
	
	
	

	//Codifica la longitud de los mensajes usando el estándar ASN (BER)
	public static void encodeBERLenght(int longitud, List<Byte> dest)
	{
		//Si la longitud es menor de 128 solo necesito un byte para representarla
		if (longitud < 128)
		{
			// The short form uses one byte for lengths 0..127. For example, 5 is written as 05.
			dest.add((byte)(longitud & 0xff));
		}
		//Si no depende de la longitud del valor, añado la longitud del propio valor mas el valor
		else if (longitud < 256)
		{
			// 0x81 marks the long form with one length byte after it. 200 is written as 81 C8.
			dest.add((byte)(0xff & 0x81));
			dest.add((byte)(0xff & longitud));
		}	
		else if (longitud < 256 * 256)
		{
			// 0x82 is followed by two bytes, most significant first. 300 is written as 82 01 2C.
			dest.add((byte)(0xff & 0x82));
			byte aux = (byte)((longitud >> 8) & 0xff);
			dest.add(aux);
			aux = (byte)((longitud >> 0) & 0xff);
			dest.add(aux);		
		}
		else if (longitud < 256 * 256 * 256)
		{
			dest.add((byte)(0xff & 0x83));
			byte aux = (byte)((longitud >> 16) & 0xff);
			dest.add(aux);
			aux = (byte)((longitud >> 8) & 0xff);
			dest.add(aux);
			aux = (byte)((longitud >> 0) & 0xff);
			dest.add(aux);		
		}
		else
		{
			// Lengths from 2^24 up use 0x84 followed by all four bytes of the int, most
			// significant first.
			dest.add((byte)(0xff & 0x84));
			byte aux = (byte)((longitud >> 24) & 0xff);
			dest.add(aux);
			aux = (byte)((longitud >> 16) & 0xff);
			dest.add(aux);
			aux = (byte)((longitud >> 8) & 0xff);
			dest.add(aux);
			aux = (byte)((longitud >> 0) & 0xff);
			dest.add(aux);			
		}
	}
	
	
	//Decodifica la longitud de los mensajes usando el estándar ASN (BER)
	//Si la longitud es menor de 128 solo necesito un byte para representarla, si es más depende de la longitud del valor, añado la longitud del propio valor mas el valor
	public static int decodeBERLenght1(byte[] dest, ArrayList<Integer> offset)
	{		
		int longitud = 0;		
		try{
		if(offset.get(0) < dest.length){
			//Si el dato a leer es menor que 128 se codifica en un byte.
			if((dest[offset.get(0)] & 0xff) < 128)
			{
				longitud = dest[offset.get(0)];
				offset.set(0, offset.get(0)+1);
			}
			//Sino necesito más de un byte por lo que añado los bytes necesario para representar la longitud del valor mas los bytes necesarios para su longitud
			else
			{						
				//Miro cuantos bytes me los codifican en BER
				byte numBytesLongitud = (byte)((dest[offset.get(0)]) - 128);
				offset.set(0, offset.get(0)+1);
	
				for (int i = 0; i < numBytesLongitud; i++)
				{
					longitud = (longitud * 256) + (dest[offset.get(0)] & 0xff);
					offset.set(0, offset.get(0)+1);
				}				

			}
		}
		}
		catch(Exception e){
			longitud = 0;
		}

		return longitud;
	}
	
	
	//Decodifica la longitud BER tratando cada byte leído como un valor sin signo
	public static int decodeBERLenght(byte[] dest, ArrayList<Integer> offset) {
		int longitud = 0;
		int valorAux = 0;
		int inicio = -1;
		try {
			inicio = offset.get(0);
			// If the cursor is already at or past the end, the result is 0 and the cursor does not
			// move.
			if (offset.get(0) < dest.length) {
				if (dest[offset.get(0)] < 0) {
					// Java bytes are signed, so adding 256 maps -128..-1 onto 128..255 before the
					// byte is compared against 128.
					valorAux = dest[offset.get(0)] + 256;
				} else {
					valorAux = dest[offset.get(0)];
				}
				if (valorAux < 128) {
					longitud = valorAux;
					offset.set(0, offset.get(0) + 1);
				} else {
					// In the long form the low seven bits give the number of length bytes that
					// follow. 0x82 means two bytes.
					int numBytesLongitud = (valorAux - 128);
					offset.set(0, offset.get(0) + 1);
					for (int i = 0; i < numBytesLongitud; i++) {
						if (dest[offset.get(0)] < 0) {
							valorAux = dest[offset.get(0)] + 256;
						} else {
							valorAux = dest[offset.get(0)];
						}
						// The length bytes are accumulated big-endian. 82 01 2C gives 1 * 256 + 44
						// = 300.
						longitud = (longitud * 256) + valorAux;
						offset.set(0, offset.get(0) + 1);
					}
				}
			}
		} catch (Exception e) {
			longitud = 0;
			if (inicio >= 0)
				offset.set(0, inicio);
		}
		return longitud;
	}

	
	//Codifica un valor entero y le añade delante la longitud de la codificación usando el estándar ASN
	//El entero se codifica en complemento a 2 con entre 1 y 4 bytes; con un solo byte tendríamos en positivo hasta 128 valores representables y en negativo hasta 128 valores representables
	public static void encodeInteger(int value, List<Byte> dest)
	{
		//si es un valor positivo
		if (value >= 0 && value <= 127)
		{
			//si el valor está en el rango me sirve un byte, por lo hubo longitud = 1
			dest.add((byte)1);
			// The output is a length byte followed by big-endian two's complement content, with no
			// tag. 5 is written as 01 05.
			dest.add((byte)value);
		}
		else if (value >= 128 && value <= 255)
		{
			dest.add((byte)2);
			//El primer byte es a 0 porque sino se codifica en complemento a 2 y será empre mayor de 128
			dest.add((byte)0);
			// 200 is written as 02 00 C8. The leading 00 keeps the top bit clear, so the value is
			// not read back as negative.
			dest.add((byte)value);
		}
		else if (value >= 256 && value <= 32767)
		{
			dest.add((byte)2);
			// 300 is written as 02 01 2C.
			byte aux = (byte)(value >> 8);
			dest.add(aux);
			aux = (byte)(value % 256);
			dest.add(aux);
		}
		//value cabe en 2 bytes sin signo pero en complemento a 2 necesita 3
		else if (value >= 32768 && value <= 65535)
		{
			//El primer byte es a 0 porque sino se codifica en complemento a 2 y será empre mayor de 32768
			dest.add((byte)3);
			dest.add((byte)0);
			byte aux = (byte)(value >> 8);
			dest.add(aux);
			aux = (byte)(value % 256);
			dest.add(aux);
		}
		else if (value >= 65536 && value <= 8388607)
		{
			//código en este caso un entero de tres bytes
			dest.add((byte)3);
			byte aux = (byte)(value >> 16);
			dest.add(aux);
			aux = (byte)((value >> 8) % 256);
			dest.add(aux);
			aux = (byte)(value % 256);
			dest.add(aux);
		}
		//value cabe en 3 bytes sin signo pero en complemento a 2 necesita 4
		else if (value >= 8388608 && value <= 16777215)
		{
			//El primer byte es a 0 porque sino se codifica en complemento a 2 y será empre mayor de 8388608
			//código en este caso un entero de 4 bytes
			dest.add((byte)4);
			dest.add((byte)0);
			byte aux = (byte)(value >> 16);
			dest.add(aux);
			aux = (byte)((value >> 8) % 256);
			dest.add(aux);
			aux = (byte)(value % 256);
			dest.add(aux);
		}
		else if (value >= (256 * 256 * 256) && value <= Integer.MAX_VALUE)
		{
			//código en este caso un entero de cuatro bytes
			dest.add((byte)4);
			byte aux = (byte)(value >> 24);
			dest.add(aux);
			aux = (byte)((value >> 16) % 256);
			dest.add(aux);
			aux = (byte)((value >> 8) % 256);
			dest.add(aux);
			aux = (byte)(value % 256);
			dest.add(aux);
		}

		//Numero negativos
		//si es un valor negativo
		else if (value <= -1 && value >= -128)
		{
			//si el valor está en el rango me sirve un byte, por lo hubo longitud = 1
			dest.add((byte)1);
			dest.add((byte)value);
		}
		else if (value <= -129 && value >= -256)
		{
			dest.add((byte)2);
			//El primer byte es a 1 porque es un número negativo y se codifica complemento a 2 luego será mayor de 127,
			dest.add((byte)(-1));
			// -200 is written as 02 FF 38. 0xFF fills the high byte, and 0x38 is the low byte of
			// -200.
			dest.add((byte)value);
		}
		else if (value <= -257 && value >= (-32768))
		{
			dest.add((byte)2);
			// The shifts are arithmetic, so the sign carries into the high byte. For -300, value
			// >> 8 is -2 (0xFE), and the bytes come out as FE D4, which decodeInteger reads back
			// as 65236 - 65536 = -300.
			byte aux = (byte)(value >> 8);
			dest.add(aux);
			// For a negative value the remainder is also negative, but it is congruent modulo 256,
			// so the byte cast still keeps the right low eight bits. -300 % 256 is -44, which is
			// written as 0xD4.
			aux = (byte)(value % 256);
			dest.add(aux);
		}
		//value necesita 3 bytes en complemento a 2
		else if (value <= (-32769) && value >= (-65536))
		{
			//El primer byte es a 1 porque es un número negativo y se codifica complemento a 2 luego será mayor de 32768
			dest.add((byte)3);
			dest.add((byte)(-1));
			byte aux = (byte)(value >> 8);
			dest.add(aux);
			aux = (byte)(value % 256);
			dest.add(aux);
		}
		else if (value <= (-65537) && value >= -8388608)
		{
			//código en este caso un entero de tres bytes
			dest.add((byte)3);
			// -8388608 also falls in the next range, but this branch is tested first, so that
			// value is written in three bytes, as 80 00 00.
			byte aux = (byte)(value >> 16);
			dest.add(aux);
			aux = (byte)((value >> 8) % 256);
			dest.add(aux);
			aux = (byte)(value % 256);
			dest.add(aux);
		}
		else if (value <= (-8388608) && value >= (-16777216))
		{
			//El primer byte es a 1 porque es un número negativo y se codifica complemento a 2 luego será mayor de 32768,
			//código en este caso un entero de 4 bytes
			dest.add((byte)4);
			dest.add((byte)(-1));
			byte aux = (byte)(value >> 16);
			dest.add(aux);
			aux = (byte)((value >> 8) % 256);
			dest.add(aux);
			aux = (byte)(value % 256);
			dest.add(aux);
		}
		else if (value <= (-16777216-1) && value >= Integer.MIN_VALUE)
		{
			//código en este caso un entero de cuatro bytes
			dest.add((byte)4);
			byte aux = (byte)(value >> 24);
			dest.add(aux);
			aux = (byte)((value >> 16) % 256);
			dest.add(aux);
			aux = (byte)((value >> 8) % 256);
			dest.add(aux);
			aux = (byte)(value % 256);
			dest.add(aux);
		}
	}
	

	
	//Decodifica un valor entero usando el estándar ASN
	public static int decodeInteger(byte[] dest, ArrayList<Integer> offset, int longitud)
	{
		// longitud must be the content length the caller has already decoded. A value outside 1..4
		// returns 0 and leaves the cursor where it was.
		int value = 0;
		
		// The decoder has no exception handling. If the array is too short, the read throws out of
		// this method, and the cursor may already have advanced past some of the bytes.
		if (longitud == 1)
		{
			//El estándar de codificación definido es complemento a 2 por lo que el primer bit es el signo.
			value = dest[offset.get(0)];
			offset.set(0, offset.get(0)+1);
			if (value > 127)
				value = value - 256;
		}
		else if (longitud == 2)
		{
		
			//El entero se codifica en complemento a 2 por lo que el primer bit es el signo.
			int aux = 0;
			int valorLeido = dest[offset.get(0)];
			
			if(valorLeido < 0){
				// The first byte is converted to 0..255 so it can be compared with 0 and 0xff
				// below.
				valorLeido = valorLeido + 256;
			}
			offset.set(0, offset.get(0)+1);
			if (valorLeido == 0)
			{
				//Los dos bytes leidos es número positivo. El primer byte es el msb.
			
				aux = dest[offset.get(0)];
				if(aux < 0){
					aux = aux + 256;
				}
				value = aux;
				offset.set(0, offset.get(0)+1);
			}
			else if (valorLeido == 0xff)
			{
				//Los dos bytes leidos es número negativo. El primer byte es el msb.
				aux = dest[offset.get(0)];
				if(aux < 0){
					aux = aux + 256;
				}
				// With a leading FF only the second byte matters. FF 38 gives 56 - 256 = -200.
				value = aux - 256;
				offset.set(0, offset.get(0)+1);
			}
			else
			{
				//El primer byte es el msb y su bit alto indica el signo.
				
				aux =  dest[offset.get(0)];
				if(aux < 0){
					aux = aux + 256;
				}
				// The first byte is the most significant byte. 01 2C gives 300. FE D4 gives 65236,
				// and because the top bit is set, 65536 is subtracted to give -300.
				value = aux + (int)(valorLeido * 256);
				offset.set(0, offset.get(0)+1);
				if (valorLeido > 127)
					value = value - 65536;
			}	
		}
		else if (longitud == 3)
		{
			//El entero se codifica en complemento a 2 por lo que el primer bit es el signo.
			int aux = 0;
			int valorLeido = dest[offset.get(0)];
			
			if(valorLeido < 0){
				valorLeido = valorLeido + 256;
			}
			
			offset.set(0, offset.get(0)+1);

			if (valorLeido == 0)
			{
				//Los tres bytes leidos es número positivo. El primer byte es el msb.
						aux = dest[offset.get(0)];
						if(aux < 0){
							aux = aux + 256;
						}
						value = aux * 256;
						offset.set(0, offset.get(0)+1);
						aux = dest[offset.get(0)];
						if(aux < 0){
							aux = aux + 256;
						}
						value = value + aux;
						offset.set(0, offset.get(0)+1);
			}
			else if (valorLeido == 0xff)
			{
				//Los tres bytes leidos es número negativo. El primer byte es el msb.
						aux = dest[offset.get(0)];
						if(aux < 0){
							aux = aux + 256;
						}
						value = aux * 256;
						offset.set(0, offset.get(0)+1);
						aux = dest[offset.get(0)];
						if(aux < 0){
							aux = aux + 256;
						}
						value = value + aux;
						offset.set(0, offset.get(0)+1);
				// A leading FF marks a negative value carried in the two bytes after it. FF FE D4
				// gives 65236 - 65536 = -300.
				value = value - 65536;
			}
			else
			{
			//El primer byte es el msb y su bit alto indica el signo.
				
				value = valorLeido * 65536;
						aux = dest[offset.get(0)];
						if(aux < 0){
							aux = aux + 256;
						}
						value = value + (aux * 256);
						offset.set(0, offset.get(0)+1);
						aux = dest[offset.get(0)];
						if(aux < 0){
							aux = aux + 256;
						}
						value = value + aux;
						offset.set(0, offset.get(0)+1);
				// When the top bit of a three-byte value is set, subtracting 2^24 restores the
				// sign. 80 00 00 gives -8388608.
				if (valorLeido >127)
					value = value - (256 * 256 * 256);
			}
		}
		else if (longitud == 4)
		{
			//El entero se codifica en complemento a 2 por lo que el primer bit es el signo.
			int aux = 0;
			int valorLeido = dest[offset.get(0)];
			
			if(valorLeido < 0){
				valorLeido = valorLeido + 256;
			}
			
			offset.set(0, offset.get(0)+1);

			if (valorLeido == 0)
			{
				//Los cuatro bytes leidos es número positivo. El primer byte es el msb.
						aux = dest[offset.get(0)];
						if(aux < 0){
							aux = aux + 256;
						}
						value = aux * 65536;
						offset.set(0, offset.get(0)+1);
						aux = dest[offset.get(0)];
						if(aux < 0){
							aux = aux + 256;
						}
						value = value + (aux * 256);
						offset.set(0, offset.get(0)+1);
						aux = dest[offset.get(0)];
						if(aux < 0){
							aux = aux + 256;
						}
						value = value + aux;
						offset.set(0, offset.get(0)+1);
			}
			else if (valorLeido == 0xff)
			{
				//Los cuatro bytes leidos es número negativo. El primer byte es el msb.
						aux = dest[offset.get(0)];
						if(aux < 0){
							aux = aux + 256;
						}
						value = aux * 65536;
						
						offset.set(0, offset.get(0)+1);
						aux = dest[offset.get(0)];
						if(aux < 0){
							aux = aux + 256;
						}
						value = value + (aux * 256);
						offset.set(0, offset.get(0)+1);
						aux = dest[offset.get(0)];
						if(aux < 0){
							aux = aux + 256;
						}
						value = value + aux;
						offset.set(0, offset.get(0)+1);
				
				// A leading FF leaves three significant bytes. FF FF FF 38 gives 16777016 -
				// 16777216 = -200.
				value = value - 16777216;
			}
			else
			{
				//El primer byte es el msb y su bit alto indica el signo.
				value = valorLeido * 16777216;
						aux = dest[offset.get(0)];
						if(aux < 0){
							aux = aux + 256;
						}
						value = value + (aux * 65536);
						offset.set(0, offset.get(0)+1);
						aux = dest[offset.get(0)];
						if(aux < 0){
							aux = aux + 256;
						}
						value = value + (aux * 256);
						offset.set(0, offset.get(0)+1);
						aux = dest[offset.get(0)];
						if(aux < 0){
							aux = aux + 256;
						}
						value = value + aux;
				
						offset.set(0, offset.get(0)+1);
				
				// int arithmetic already wraps valorLeido * 16777216 into the sign bit. For
				// example, 80 00 00 00 gives Integer.MIN_VALUE. The product 256 * 256 * 256 * 256
				// is 0 in int, so this subtraction leaves the value unchanged.
				if (valorLeido > 127)
					value = value - 256 * 256 * 256 * 256;
			}
		}
		
		
		return value;
	}

	
	//Añade la longitud de un valor String usando el estándar ASN; no añade los datos
	public static  void  encodePrintableString_ant(String value, List<Byte> dest)
	{

		if (value != "")
		{
			List<Byte> lstLongitud = new ArrayList<Byte>();
			List<Byte> lstEncoding = new ArrayList<Byte>();
			
			int longitud = value.length();
			encodeBERLenght(longitud, lstLongitud);
			
			for (int i = 0; i < lstLongitud.size(); i++)
				dest.add(lstLongitud.get(i));

			
			for (int i = 0; i<lstEncoding.size(); i++)
				dest.add(lstEncoding.get(i));

		}
	}
	
	//Devuelve siempre un String vacío
	public static String decodePrintableString_ant(byte[] dest, int offset, int longitud)
	{
		String value = "";
		
		return value;
	}

	//Codifica un valor String y le añade delante la longitud de la codificación usando el estándar ASN
	public static void encodePrintableString(String value, List<Byte> dest)
	{
		try{
		if (!"".equals(value))
		{
			List<Byte> lstLongitud = new ArrayList<Byte>();
			// The length counts UTF-8 bytes, not characters. "ñ" contributes two bytes.
			byte[] valueBytes = value.getBytes("UTF8");
			if(valueBytes!=null)
			{
				int longitud = valueBytes.length;
				encodeBERLenght(longitud, lstLongitud);
				
				for(int i = 0;i<lstLongitud.size();i++)
					dest.add(lstLongitud.get(i));
				//Codifico los datos en UTF8
				for (int i = 0; i < valueBytes.length; i++)
					dest.add(valueBytes[i]);
			}
		}
		}catch(Exception e){}
	}
	
	//Decodifica un valor String y lo devuelve en un String usando el estándar ASN
	public static String decodePrintableString(byte[] dest, ArrayList<Integer> offset, int longitud)
	{
		String value = "";
		try{
			// If the range does not fit the array, an exception occurs and the result is "". The
			// cursor only moves after the String has been built, so it stays where it was.
			value = new String(dest, offset.get(0), longitud, "UTF8");
			offset.set(0, offset.get(0)+longitud);
		}
		catch(Exception e){}
		
		return value;
	}
	
	//Codifica un valor arbitrario de bytes y le añade delante la longitud de la codificación usando el estándar ASN
	public static void encodeBinary(List<Byte> value, List<Byte> dest)
	{
		// A null or empty list adds nothing to dest, not even a zero length.
		if (value != null &&value.size()!= 0)
		{
			List<Byte> lstLongitud = new ArrayList<Byte>();
			List<Byte> lstEncoding = new ArrayList<Byte>();

			//Codifico la longitud usando el estándar ASN
			int longitud = value.size();
			encodeBERLenght(longitud, lstLongitud);
			
			for (int i = 0; i<value.size(); i++)
				lstEncoding.add(value.get(i));

			for (int i = 0; i < lstLongitud.size(); i++)
				dest.add(lstLongitud.get(i));
			
				
			for (int i = 0; i < lstEncoding.size(); i++)
				dest.add(lstEncoding.get(i));
		}
		
	}
	
	//Decodifica un valor arbitrario de bytes y lo devuelve como un vector de bytes usando el estándar ASN
	public static List<Byte> decodeBinary(byte[] dest, ArrayList<Integer> offset, int longitud)
	{
		List<Byte> value = new ArrayList<Byte>();
		
		for (int i = 0; i < longitud; i++)
		{
			value.add(dest[offset.get(0)]);
			offset.set(0, offset.get(0)+1);
		}
		
		return value;
	}
	
	//Dado un mensaje le añade al inicio del mismo un byte TAG para indicar el tipo y seguidamente la longitud del mismo
	public static void addTagAndLength(List<Byte> value, byte tag)
	{
		int longitudMensaje = value.size();
		
		// An empty message is left as it is, with no tag and no length.
		if (longitudMensaje != 0)
		{
			List<Byte> aux = new ArrayList<Byte>();
			
			//Añado el tipo
			aux.add(tag);
			
			//Codifico la longitud como corresponde según lo descrito en encodeBERLenght
			encodeBERLenght(longitudMensaje, aux);
			
			for (int i = 0; i<aux.size(); i++)
			{
				// Inserting at index i keeps the header in order in front of the body. Tag 0x30 on
				// a three-byte body gives 30 03 followed by the body.
				value.add(i, aux.get(i));
			}
		}
	}

	//Dado un mensaje, indica si éste se ha recibido completamente o no.
	public static boolean isCompleteMessage(byte[] value) {

		int numBytes = value.length;

		ArrayList<Integer> offset = new ArrayList<Integer>();
		// The cursor starts at 1 to step over a single tag byte. Only one-byte tags are expected
		// here.
		offset.add(1);

		int longitud = decodeBERLenght(value, offset);
		int longitudMensaje = offset.get(0) + longitud;

		// The result is true only when the tag, length bytes and content fill the array exactly.
		// Trailing bytes give false.
		return (longitudMensaje == numBytes);

	}

	
	/**
	 * This reads a BER length at the current cursor and skips that many content bytes. No tag is
	 * read here, so the cursor must already point past the tag.
	 */
	public static void bypassTag(byte[] dest, ArrayList<Integer> offset)
	{
		//Extraigo la longitud
		int longitud = decodeBERLenght(dest, offset);
		offset.set(0, offset.get(0)+longitud);
	}
	
	
	//Cofificación de un valor int64
	public static void encodeInt64(long value, List<Byte> dest){

		//En el caso de valores mayores de 0
		if (value >= 0 && value < 128)
		{
			//si el valor está en el rango me sirve un byte, por lo hubo longitud = 1
			dest.add((byte)1);
			dest.add((byte)value);
		}
		else if (value >= 128 && value < 256)
		{
			dest.add((byte)2);
			//El primer byte es a 0 porque sino se codifica en complemento a 2 y será empre mayor de 128
			dest.add((byte)0);
			dest.add((byte)value);
		}
		else if (value >= 256 && value < 32768)
		{
			dest.add((byte)2);
			byte aux = (byte)(value >> 8);
			dest.add(aux);
			aux = (byte)(value % 256);
			dest.add(aux);
		}
		else if (value >= 32768 && value < 65536)
		{
			//El primer byte es a 0 porque sino se codifica en complemento a 2 y será empre mayor de 32768
			dest.add((byte)3);
			dest.add((byte)0);
			byte aux = (byte)(value >> 8);
			dest.add(aux);
			aux = (byte)(value % 256);
			dest.add(aux);
		}
		else if (value >= 65536 && value < (256 * 256 * 128))
		{
			//código en este caso un entero de tres bytes
			dest.add((byte)3);
			byte aux = (byte)(value >> 16);
			dest.add(aux);
			aux = (byte)((value >> 8) % 256);
			dest.add(aux);
			aux = (byte)(value % 256);
			dest.add(aux);
		}
		else if (value >= (256 * 256 * 128) && value < (256 * 256 * 256))
		{
			//El primer byte es a 0 porque sino se codifica en complemento a 2 y será empre mayor de 8388608
			//código en este caso un entero de 4 bytes
			dest.add((byte)4);
			dest.add((byte)0);
			byte aux = (byte)(value >> 16);
			dest.add(aux);
			aux = (byte)((value >> 8) % 256);
			dest.add(aux);
			aux = (byte)(value % 256);
			dest.add(aux);
		}
		else if (value >= (256 * 256 * 256) && value < 2147483647L)
		{
			//código en este caso un entero de cuatro bytes
			dest.add((byte)4);
			byte aux = (byte)(value >> 24);
			dest.add(aux);
			aux = (byte)((value >> 16) % 256);
			dest.add(aux);
			aux = (byte)((value >> 8) % 256);
			dest.add(aux);
			aux = (byte)(value % 256);
			dest.add(aux);
		}
		
		//Las ramas siguientes, hasta la de 8 bytes, nunca se cumplen: los valores desde 2147483647 se codifican en la de 8 bytes
		else if (value >= 2147483647L && value < 0L)
		{
			dest.add((byte)4);
			dest.add((byte)0);
			byte aux = (byte)(value >> 24);
			dest.add(aux);
			aux = (byte)((value >> 16) % 256);
			dest.add(aux);
			aux = (byte)((value >> 8) % 256);
			dest.add(aux);
			aux = (byte)(value % 256);
			dest.add(aux);
		}
		
		else if (value >= 0L && value < 0L)
		{
			//código en este caso un entero de cinco bytes
			dest.add((byte)5);
			byte aux = (byte)(value >> 32);
			dest.add(aux);
			aux = (byte)((value >> 24) % 256);
			dest.add(aux);
			aux = (byte)((value >> 16) % 256);
			dest.add(aux);
			aux = (byte)((value >> 8) % 256);
			dest.add(aux);
			aux = (byte)(value % 256);
			dest.add(aux);
		}
		
		else if (value >= 0L && value < 0L)
		{
			dest.add((byte)5);
			dest.add((byte)0);
			byte aux = (byte)(value >> 32);
			dest.add(aux);
			aux = (byte)((value >> 24) % 256);
			dest.add(aux);
			aux = (byte)((value >> 16) % 256);
			dest.add(aux);
			aux = (byte)((value >> 8) % 256);
			dest.add(aux);
			aux = (byte)(value % 256);
			dest.add(aux);
		}
		
		else if (value >= 0L && value < 0L)
		{
			//código en este caso un entero de seis bytes
			dest.add((byte)6);
			byte aux = (byte)(value >> 40);
			dest.add(aux);
			aux = (byte)((value >> 32) % 256);
			dest.add(aux);
			aux = (byte)((value >> 24) % 256);
			dest.add(aux);
			aux = (byte)((value >> 16) % 256);
			dest.add(aux);
			aux = (byte)((value >> 8) % 256);
			dest.add(aux);
			aux = (byte)(value % 256);
			dest.add(aux);
		}
		
		else if (value >= 0L && value < 0L)
		{
			dest.add((byte)6);
			dest.add((byte)0);
			byte aux = (byte)(value >> 40);
			dest.add(aux);
			aux = (byte)((value >> 32) % 256);
			dest.add(aux);
			aux = (byte)((value >> 24) % 256);
			dest.add(aux);
			aux = (byte)((value >> 16) % 256);
			dest.add(aux);
			aux = (byte)((value >> 8) % 256);
			dest.add(aux);
			aux = (byte)(value % 256);
			dest.add(aux);
		}
		
		else if (value >= 0L && value < 0L)
		{
			//código en este caso un entero de siete bytes
			dest.add((byte)7);
			byte aux = (byte)(value >> 48);
			dest.add(aux);
			aux = (byte)((value >> 40) % 256);
			dest.add(aux);
			aux = (byte)((value >> 32) % 256);
			dest.add(aux);
			aux = (byte)((value >> 24) % 256);
			dest.add(aux);
			aux = (byte)((value >> 16) % 256);
			dest.add(aux);
			aux = (byte)((value >> 8) % 256);
			dest.add(aux);
			aux = (byte)(value % 256);
			dest.add(aux);
		}
		
		else if (value >= 0L && value < 0L)
		{
			dest.add((byte)7);
			dest.add((byte)0);
			byte aux = (byte)(value >> 48);
			dest.add(aux);
			aux = (byte)((value >> 40) % 256);
			dest.add(aux);
			aux = (byte)((value >> 32) % 256);
			dest.add(aux);
			aux = (byte)((value >> 24) % 256);
			dest.add(aux);
			aux = (byte)((value >> 16) % 256);
			dest.add(aux);
			aux = (byte)((value >> 8) % 256);
			dest.add(aux);
			aux = (byte)(value % 256);
			dest.add(aux);
		}
		
		else if (value >= 0L || value < -2147483648L)
		{
			//código en este caso un entero de ocho bytes
			dest.add((byte)8);
			// Values from 2147483647 up, and below -2147483648, are written in eight bytes. For
			// example, 2^31 is written as 08 00 00 00 00 80 00 00 00.
			byte aux = (byte)(value >> 56);
			dest.add(aux);
			aux = (byte)((value >> 48) % 256);
			dest.add(aux);
			aux = (byte)((value >> 40) % 256);
			dest.add(aux);
			aux = (byte)((value >> 32) % 256);
			dest.add(aux);
			aux = (byte)((value >> 24) % 256);
			dest.add(aux);
			aux = (byte)((value >> 16) % 256);
			dest.add(aux);
			aux = (byte)((value >> 8) % 256);
			dest.add(aux);
			aux = (byte)(value % 256);
			dest.add(aux);
		}


	//En el caso de valores menores que 0 empiezan en 255
	else if (value <= -1 && value >= -128)
		{
			//si el valor está en el rango me sirve un byte, por lo hubo longitud = 1
			dest.add((byte)1);
			dest.add((byte)value);
		}
		else if (value <= -129 && value >= -256)
		{
			dest.add((byte)2);
			//El primer byte es a 1 porque es un número negativo y se codifica complemento a 2 luego será mayor de 127,
			dest.add((byte)(-1));
			dest.add((byte)value);
		}
		else if (value <= -257 && value >= (-32768))
		{
			dest.add((byte)2);
			byte aux = (byte)(value >> 8);
			dest.add(aux);
			aux = (byte)(value % 256);
			dest.add(aux);
		}
		//value necesita 3 bytes en complemento a 2
		else if (value <= (-32769) && value >= (-65536))
		{
			//El primer byte es a 1 porque es un número negativo y se codifica complemento a 2 luego será mayor de 32768
			dest.add((byte)3);
			dest.add((byte)(-1));
			byte aux = (byte)(value >> 8);
			dest.add(aux);
			aux = (byte)(value % 256);
			dest.add(aux);
		}
		else if (value <= (-65537) && value >= (-8388608))
		{
			//código en este caso un entero de tres bytes
			dest.add((byte)3);
			byte aux = (byte)(value >> 16);
			dest.add(aux);
			aux = (byte)((value >> 8) % 256);
			dest.add(aux);
			aux = (byte)(value % 256);
			dest.add(aux);
		}
		else if (value <= (-8388608) && value >= (-16777216))
		{
			//El primer byte es a 1 porque es un número negativo y se codifica complemento a 2 luego será mayor de 32768,
			//código en este caso un entero de 4 bytes
			dest.add((byte)4);
			dest.add((byte)(-1));
			byte aux = (byte)(value >> 16);
			dest.add(aux);
			aux = (byte)((value >> 8) % 256);
			dest.add(aux);
			aux = (byte)(value % 256);
			dest.add(aux);
		}
		else if (value <= (-16777217) && value >= (-2147483648))
		{
			//código en este caso un entero de cuatro bytes
			dest.add((byte)4);
			byte aux = (byte)(value >> 24);
			dest.add(aux);
			aux = (byte)((value >> 16) % 256);
			dest.add(aux);
			aux = (byte)((value >> 8) % 256);
			dest.add(aux);
			aux = (byte)(value % 256);
			dest.add(aux);
		}

		

	}
	
	//Decodifica un valor int64
	public static long decodeInt64(byte[] dest, ArrayList<Integer> offset, int longitud)
	{
		long value = 0;
		
		if (longitud == 1)
		{
			//El estándar de codificación definido es complemento a 2 por lo que el primer bit es el signo.
			value = dest[offset.get(0)];
			offset.set(0, offset.get(0)+1);
			if (value > 127)
				value = value - 256;
		}
		else if (longitud == 2)
		{
		
			//El entero se codifica en complemento a 2 por lo que el primer bit es el signo.
			int valorLeido = dest[offset.get(0)] & 0xff;
			offset.set(0, offset.get(0)+1);
			if (valorLeido == 0)
			{
				//Los dos bytes leidos es número positivo. El primer byte es el msb.
				value = dest[offset.get(0)] & 0xff;
				offset.set(0, offset.get(0)+1);
			}
			else if (valorLeido == 0xff)
			{
				//Los dos bytes leidos es número negativo. El primer byte es el msb.
				value = (dest[offset.get(0)] & 0xff) - 256;
				offset.set(0, offset.get(0)+1);
			}
			else
			{
				//El primer byte es el msb.
				value = (dest[offset.get(0)] & 0xff) + (valorLeido * 256);
				offset.set(0, offset.get(0)+1);
				if (valorLeido > 127)
					value = value - 65536;
			}	
		}
		else if (longitud == 3)
		{
			//El entero se codifica en complemento a 2 por lo que el primer bit es el signo.
			int valorLeido = dest[offset.get(0)] & 0xff;
			offset.set(0, offset.get(0)+1);
			if (valorLeido == 0)
			{
				//Los tres bytes leidos es número positivo. El primer byte es el msb.
				value = ((dest[offset.get(0)] & 0xff) * 256);
				offset.set(0, offset.get(0)+1);
				value = value + (dest[offset.get(0)] & 0xff);
				offset.set(0, offset.get(0)+1);
			}
			else if (valorLeido == 0xff)
			{
				//Los tres bytes leidos es número negativo. El primer byte es el msb.
				value = ((dest[offset.get(0)] & 0xff) * 256);
				offset.set(0, offset.get(0)+1);
				value = value + (dest[offset.get(0)] & 0xff);
				offset.set(0, offset.get(0)+1);
				value = value - 65536;
			}
			else
			{
				//El primer byte es el msb.
				value = (valorLeido * 65536);
				// The int product 65536 * valorLeido is computed before being widened to long.
				value = value + ((dest[offset.get(0)] & 0xff) * 256);
				offset.set(0, offset.get(0)+1);
				value = value + (dest[offset.get(0)] & 0xff);
				offset.set(0, offset.get(0)+1);
				if (valorLeido >0x7fl)
					value = value - (256l * 256l * 256l);
			}
		}
		else if (longitud == 4)
		{
			//El entero se codifica en complemento a 2 por lo que el primer bit es el signo.
			int valorLeido = dest[offset.get(0)] & 0xff;
			offset.set(0, offset.get(0)+1);
			if (valorLeido == 0)
			{
				//Los cuatro bytes leidos es número positivo. El primer byte es el msb.
				value = ((dest[offset.get(0)] & 0xff) * 65536);
				offset.set(0, offset.get(0)+1);
				value = value + ((dest[offset.get(0)] & 0xff) * 256);
				offset.set(0, offset.get(0)+1);
				value = value + (dest[offset.get(0)] & 0xff);
				offset.set(0, offset.get(0)+1);
			}
			else if (valorLeido == 0xff)
			{
				//Los cuatro bytes leidos es número negativo. El primer byte es el msb.
				value = ((dest[offset.get(0)] & 0xff) * 65536);
				offset.set(0, offset.get(0)+1);
				value = value + ((dest[offset.get(0)] & 0xff) * 256);
				offset.set(0, offset.get(0)+1);
				value = value + (dest[offset.get(0)] & 0xff);
				offset.set(0, offset.get(0)+1);
				value = value - 16777216;
			}
			else
			{
				//El primer byte es el msb.
				value = (16777216 * valorLeido);
				value = value + ((dest[offset.get(0)] & 0xff) * 65536);
				offset.set(0, offset.get(0)+1);
				value = value + ((dest[offset.get(0)] & 0xff) * 256);
				offset.set(0, offset.get(0)+1);
				value = value + (dest[offset.get(0)] & 0xff);
				offset.set(0, offset.get(0)+1);
				if (valorLeido > 127l)
					value = (int) value;
			}
		}
		else if (longitud >= 5 && longitud <= 8)
		{
			//El entero se codifica en complemento a 2; el primer byte es el msb y conserva el signo.
			value = dest[offset.get(0)];
			offset.set(0, offset.get(0)+1);
			for (int i = 1; i < longitud; i++)
			{
				value = (value << 8) + (dest[offset.get(0)] & 0xff);
				offset.set(0, offset.get(0)+1);
			}
		}
		
		
		return value;
	}
	

	
}
