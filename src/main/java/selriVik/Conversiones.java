package selriVik;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Conversiones {

	static long segundosPorDia = 86400;
	long ticksPorSegundo = 10000000;
	
	/**
	 * Convierte un Array List de bytes a un byte []
	 * @param lista
	 * @return
	 */
	public static byte[] convertirListaArray(ArrayList<Byte> lista) {
		byte[] listaNueva=new byte[lista.size()];
		for(int i=0;i<listaNueva.length;i++) {
			listaNueva[i]=lista.get(i);
		}
		return listaNueva;
	}
	
	/**
	 * 	Convierte una hora (ignorando día, mes y año) en un valor entero (0000-2359)
	 * con el que se puede trabajar más fácilmente.
	 * @param dia
	 */
	public static int convertirHoraAEntero(Date dia) {
		//A la hora se le multiplica por 100 y se suman los minutos.
		return dia.getHours()*100+dia.getMinutes();
	}
	
	/**
	 * 	Convierte un String con una hora en formato entero (0000-2359) en su valor entero.
	 * @param dia
	 */
	public static int convertirHoraAEntero(String dia) {
		// Leading zeros are accepted, so "0930" gives 930. Non-numeric text throws
		// NumberFormatException.
		return Integer.valueOf(dia);
	}
	
	/**
	 * Convierte un entero (0000-2359) a un objeto Date con esa hora
	 * @param horaEntero
	 */
	public static Date convertirEnteroAHora(int horaEntero) {
		Date time=new Date();
		try {
			int hora=horaEntero/100;
			int minuto=horaEntero%100;
			// The deprecated constructor is lenient, so 1075 splits into 10 and 75 and becomes
			// 11:15.
			time= new Date(1900, 1, 1, hora, minuto, 0);
		}catch(Exception e) {}
		return time;
	}
	
	/**
	 * Convierte una fecha en un String con el formato dd/MM/yyyy
	 * @param fecha
	 */
	public static String convertirFechaAString(Date fecha) {
		SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy");
		return formateador.format(fecha);
	}
	
	/**
	 * Convierte un String a una fecha
	 * @param strFecha
	 * @return fecha
	 */
	public static Date convertirStringAFecha(String strFecha) {
		Date fecha=new Date();
		try {
			SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy");
			// On a parse failure the current date and time is returned. The parser is lenient, so
			// 32/01/2020 becomes 01/02/2020.
			fecha=formateador.parse(strFecha);
		}catch(Exception e) {}
		return fecha;
	}
	
	/**
	 * Convierte una fecha en un entero que será el número de días transcurridos desde el 1 de enero del año 1.
	 * 
	 * En esta función la hora de la fecha recibida se fija a las 02:00:00 antes de calcular el número.
	 * @param fecha
	 */
	public static int convertirFechaANumeroSinHora(Date fecha) {
		Long intFecha=(long) 0;
		// f is the same object as fecha, so the caller's Date is changed to 02:00:00 local time. A
		// null fecha is caught and gives 0.
		Date f=fecha;
		try {
			//Se fija la hora a las 02:00 para que la fecha no se calcule como la del día anterior
			f.setHours(2);
			f.setMinutes(0);
			f.setSeconds(0);
			long inicio= 621355;
			// inicio is 62,135,596,800 seconds, which is 719,162 days of 86,400 seconds.
			inicio=inicio * 100000 + 96800;
			
			// Example: 02:00 UTC on 1 January 1970 gives getTime()/1000 = 7200, and (7200 +
			// 62135596800) / 86400 = 719162 after integer division.
			intFecha=(fecha.getTime()/1000+ inicio) / segundosPorDia;
		}catch(Exception e){
			e.printStackTrace();
		}
		return (int) ((int) 0+ intFecha);
	}
	
	
	/**
	 * Convierte un número que se corresponde con los días desde el 1 de enero del año 1 y devuelve la fecha con ese número de días.
	 * @param intFecha
	 * @return Date
	 */
	public static Date convertirNumeroAFechaSinHora(int intFecha) {
		
		long inicio= 621355;
		inicio=inicio * 100000 + 96800;
		
		long ticksFecha=0;
		
		// Zero or a negative day number gives new Date(0). The multiplication is done in long, so
		// large day numbers do not overflow.
		if(intFecha>0) {
			ticksFecha=intFecha * segundosPorDia;
			// Example: 719162 gives (62135596800 - 62135596800) * 1000 = 0 ms. Results fall at
			// midnight UTC, not at the 02:00 used by the forward conversion.
			ticksFecha=(ticksFecha- inicio)*1000;
		}
		
		
		Date fecha = new Date(ticksFecha);
		
		return fecha;
	}
	
	/**
	 * Convierte un valor boolean a un entero (1 true ,0 false) para su envio al servidor
	 * @param b
	 * @return entero
	 */
	public static int convertirBoolAEntero(boolean b) {
		return b ? 1 : 0;
	}

	/**
	 * Añade una hora a una fecha. El resultado es un objeto date con la fecha y hora indicadas.
	 * @param fecha
	 * @param hora
	 * @return
	 */
	public static Date anadirHoraAFecha(Date fecha, Date hora) {
		Date fechaADev = new Date(
			fecha.getYear()+1900,
			fecha.getMonth(),
			fecha.getDate(),
			hora.getHours(),
			hora.getMinutes(),
			hora.getSeconds()
		);
		return fechaADev;
	}

	/**
	 * Convierte un entero a un valor booelan (1 true, otro false)
	 * @param i
	 * @return boolean
	 */
	public static boolean convertirEnteroABool(int i) {
		// Only exactly 1 is true; 2 or -1 give false.
		return (i == 1);
	}
	
	/**
	 * Convierte un int en un Array de Bytes de 4 bytes
	 * @param value
	 * @return Array de Bytes
	 */
	public static final byte[] intToByteArray(final int value) {
		
		// Example: 258 gives {0x02, 0x01, 0x00, 0x00}, least significant byte first after the
		// reversal below.
		byte[] b1={(byte) (value >>> 24),(byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
		byte[] b=new byte[b1.length];
		
		//Se invierte b1 para que el byte menos significativo quede en la primera posición.
		int cont=0;
		for(int i=b1.length-1;i>-1;i--) {
			b[cont]=b1[i];
			cont++;
		}
	    
		return b;
	}
	
	/**
	 * Convierte un array de Bytes en un int
	 * @param b1
	 * @return Int
	 */
	public static final int byteArrayToInt(byte[] b1) {
		
		// Needs at least 4 bytes, or an ArrayIndexOutOfBoundsException is thrown. After reversing,
		// only the first four bytes are used, so leading input bytes beyond four are ignored.
		// {0x02, 0x01, 0x00, 0x00} gives 258.
		byte[] b=new byte[b1.length];
		
		//Se invierte b1 antes de componer el entero.
		int cont=0;
		for(int i=b1.length-1;i>-1;i--) {
			b[cont]=b1[i];
			cont++;
		}
		
		// b[0] is not masked, so its sign carries into the result.
		return (b[0] << 24)
         + ((b[1] & 0xFF) << 16)
         + ((b[2] & 0xFF) << 8)
         + (b[3] & 0xFF);
		
	}
	
	/**
	 * Convierte un String a una fecha y hora. Si la hora introducida no cuenta con segundos (formato HH:mm se ponen 0 segundos)
	 * @param strFecha
	 * @return fecha
	 */
	public static Date convertirStringAFechaConHora(String strFecha) {
		boolean bCorrecto=false;
		return convertirStringAFechaConHora(strFecha,bCorrecto);
	}
	
	/**
	 * Convierte un String a una fecha y hora. Si la hora introducida no cuenta con segundos (formato HH:mm se ponen 0 segundos)
	 * @param strFecha
	 * @return fecha
	 */
	public static Date convertirStringAFechaConHora(String strFecha, boolean bCorrecto) {
		// Expects the date and time separated by one space, with time as HH:mm or HH:mm:ss. A
		// missing time part or any parse error prints the stack trace and returns this default
		// Date.
		Date fecha= new Date(1900,1,1);
		try {
			
			//Se parte el String por el espacio
			String[] aFechaHora=strFecha.split(" ");
			
			String[] aFecha=aFechaHora[0].split("/");
			String[] aHora=aFechaHora[1].split(":");
			
			int numSeg=0;
			if(aHora.length>2) {
				numSeg=Integer.valueOf(aHora[2]);
			}
			
			fecha = new Date(
					Integer.valueOf(aFecha[2])-1900,
					Integer.valueOf(aFecha[1])-1,
					Integer.valueOf(aFecha[0]),
					Integer.valueOf(aHora[0]),
					Integer.valueOf(aHora[1]),
					numSeg);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return fecha;
	}

	public static Date convertirStringAFechaConHoraDesdeVictor(String strFecha) {
		Date fecha= new Date(1900,1,1);
		try {			
			//Se parte el String por el espacio
			String[] aFechaHora=strFecha.split(" ");
			
			String[] aFecha=aFechaHora[0].split("/");
			String[] aHora=aFechaHora[1].split(":");
			
			int numSeg=0;
			if(aHora.length>2) {
				numSeg=Integer.valueOf(aHora[2]);
			}
			
			// The deprecated constructor takes years since 1900 and a zero-based month, hence the
			// subtractions. "05/03/2021 10:30" gives 5 March 2021 10:30:00.
			fecha = new Date(
				Integer.valueOf(aFecha[2])-1900,
				Integer.valueOf(aFecha[1])-1,
				Integer.valueOf(aFecha[0]),
				Integer.valueOf(aHora[0]),
				Integer.valueOf(aHora[1]),
				numSeg
			);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return fecha;
	}

	
	/**
	 * Convierte una fecha en un String con el formato dd/MM/yyyy HH:mm:ss
	 * @param fecha
	 */
	public static String convertirFechaAStringConHora(Date fecha) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		return simpleDateFormat.format(fecha);
	}
}
