package conexion;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;
import elbeTia.Enumerados;
import elbeTia.Sala;
import elbeTia.SalaRadio;

import evneLio.com.es.ApplicationState;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Timer;
import java.util.TimerTask;

import selriVik.Conversiones;
import selriVik.MensajeConEntero;
import selriVik.PdaSrvActivarUsuario;
import selriVik.PdaSrvAltaDeSala2;
import selriVik.PdaSrvAltaDispositivo;
import selriVik.PdaSrvAltaUsuario;
import selriVik.PdaSrvBuscarSalasEnRadio;
import selriVik.PdaSrvConsultarIPsServidores;
import selriVik.PdaSrvDameDatosSala;
import selriVik.PdaSrvPruebas;
import selriVik.PdaSrvSalasEnRadio;
import selriVik.PdaSrvWifiVisible2;
import selriVik.SrvPdaDatosIPsServidores;
import selriVik.SrvPdaDatosSala;
import selriVik.SrvPdaSalaDeWifi;
import selriVik.SrvPdaSalaEnRadio;

import util.EncriptacionAES;

public class ConexionServidor{

	Socket server = null;
	private InputStream entrada;
	private OutputStream salida;
	byte[] data = new byte[1024];
	private String strIP;
	private int numPuerto;
	private EncriptacionAES aes;
	private Timer timer=new Timer();
	
	/**
	 * Exceptions are swallowed. If the connect fails, server is an unconnected socket,
	 * getInputStream throws, and entrada and salida stay null. Callers must check estaConectado()
	 * before sending or receiving.
	 */
	public ConexionServidor(Activity a){
		try{
			strIP=ApplicationState.strIPServidorSexto;
			numPuerto=ApplicationState.numPuerto;
			conectarConServidor(a);
			aes=new EncriptacionAES();
			entrada = new BufferedInputStream(server.getInputStream());
			salida = new BufferedOutputStream(server.getOutputStream()); 
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public ConexionServidor(Context c){
		try{
			strIP=ApplicationState.strIPServidorSexto;
			numPuerto=ApplicationState.numPuerto;
			conectarConServidor();
			aes=new EncriptacionAES();
			entrada = new BufferedInputStream(server.getInputStream());
			salida = new BufferedOutputStream(server.getOutputStream()); 
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	TimerTask timerTask;
	/**
	 * The read timeout is set before connecting, and both the read timeout and the connect timeout
	 * are 5 seconds. On success a one-shot task 7 seconds later closes the socket if either
	 * direction is still open. Any exchange on this connection must therefore finish within 7
	 * seconds of connecting, or later reads and writes fail.
	 */
	private boolean conectarConServidor(final Activity activity){
		boolean conectado=true;
		try{
		SocketAddress sockaddr = new InetSocketAddress(strIP, numPuerto);
		server = new Socket();
		server.setSoTimeout(5000);
			server.connect(sockaddr,5000);
			
			// Forces the disconnection if the connection is still open after 7 seconds
			timerTask = new TimerTask() {
				  @Override
				  public void run() {
					  Log.d("SPOTLINKER", "Llamada a desconexion obligatiora" );
					  if(server!=null &&server.isConnected() && (!server.isInputShutdown()|| !server.isOutputShutdown())){
						  try{
							  	Log.d("SPOTLINKER", "DESCONECTANDO" );
							  	server.shutdownInput();
								server.shutdownOutput();
								server.close();
							}catch(Exception ex){
								Log.v("SPOTLINKER", "Excepcion al desconectar con el servidor: ", ex);
							}
						  activity.runOnUiThread(new Runnable() {
						        public void run() {
						        	Toast toast1= Toast.makeText(activity, "conexion lenta", Toast.LENGTH_LONG);
	
									toast1.setGravity(Gravity.CENTER, 0, 0);
						        }
						    });
						  
					  }
					 timer.cancel();
				  }
				};
				// Replaces the timer created with the field, so the task runs on a new timer
				// thread. The task cancels that timer after it runs.
				timer= new Timer();
				timer.schedule(timerTask, 7000);
			
		}catch(Exception e){
			e.printStackTrace();
			ApplicationState.estaConectado=false;
			return false;
		}
		ApplicationState.estaConectado=true;
		return conectado;
	}
	/**
	 * Builds a task that closes the given socket if it is connected. Unlike the timer tasks, it
	 * does not check whether either direction is already shut down.
	 */
	private Runnable createTimeout(final Socket server){
		 Runnable aRunnable = new Runnable() {
		  public void run() {
			  Log.d("SPOTLINKER", "Llamada a desconexion obligatiora" );
			  if(server!=null &&server.isConnected() ){
				  try{
					  	Log.d("SPOTLINKER", "DESCONECTANDO" );
						server.shutdownInput();
						server.shutdownOutput();
						server.close();
					}catch(Exception ex){
						Log.v("SPOTLINKER", "Excepcion al desconectar con el servidor: ", ex);
					}
			  }
			  
		  }
		};
		return aRunnable;
	}
	/**
	 * Same as the Activity version, but the read timeout is set after connecting and no
	 * slow-connection notice is built. The timer is not cancelled after the task runs.
	 */
	private boolean conectarConServidor(){
		boolean conectado=true;
		try{
			SocketAddress sockaddr = new InetSocketAddress(strIP, numPuerto);
			server = new Socket();
			server.connect(sockaddr,5000);
			server.setSoTimeout(5000);
			
			// Forces the disconnection if the connection is still open after 7 seconds
			timerTask = new TimerTask() {
				  @Override
				  public void run() {
					  Log.d("SPOTLINKER", "Llamada a desconexion obligatiora" );
					  if(server!=null &&server.isConnected() && (!server.isInputShutdown()|| !server.isOutputShutdown())){
						  try{
						  	Log.d("SPOTLINKER", "DESCONECTANDO" );
						  	server.shutdownInput();
							server.shutdownOutput();
							server.close();
						}catch(Exception ex){
							Log.v("SPOTLINKER", "Excepcion al desconectar con el servidor: ", ex);
						}
							
						  
					  }
				  }
				};
				timer= new Timer();
				timer.schedule(timerTask, 7000);
			
		}catch(Exception e){
			e.printStackTrace();
			ApplicationState.estaConectado=false;
			return false;
		}
		ApplicationState.estaConectado=true;
		return conectado;
	}

	/**
	 * primero recibe el numero con el tamaño total del dato a recibir(NumeroASN1) y 
	 * luego recibe un array con este tamaño y lo desencrita
	 */
	public byte[] ReceiveData(Socket sock){
			// Reads one frame: a 4-byte length, then that many encrypted bytes, which are
			// decrypted before they are returned. Returns null if the length is negative or the
			// stream ends early.
			byte[] dataSize=new byte[4];
			
			
			int recv=0;
			int totalRecv=0;
			
			
			try { 
				recv=entrada.read(dataSize, 0, 4);
				int size=Conversiones.byteArrayToInt(dataSize);
				int dataLeft=size;
				String r="";
				for(int i=0;i<dataSize.length;i++)
					r+=dataSize[i];
				// Frames over 5000 bytes are still read. Only their raw length bytes are logged.
				if(size>5000){
					Log.d("SPOTLINKER","receiveData.ConexionServidor L175. leido:" +r);
					Log.d("SPOTLINKER","tamano:" +size);
				}
				if(size<0)
					return null;
				// The starting capacity is capped at 1024 and the buffer grows as bytes arrive, so
				// a large announced size is not allocated up front.
				ByteArrayOutputStream data=new ByteArrayOutputStream(Math.min(size, 1024));
				byte[] bloque=new byte[1024];
				
					// Each read asks for at most 1024 bytes and never more than are still owed, so
					// bytes of the next frame are not consumed. For example, a size of 2500 is
					// read as 1024, 1024 and 452.
					while(totalRecv<size){
						recv = entrada.read(bloque, 0, Math.min(bloque.length, dataLeft));
						// A read of 0 or -1 means the peer closed or the stream ended. The check
						// after the loop then turns the short frame into null.
						if(recv<=0)
							break;
						data.write(bloque, 0, recv);
						totalRecv+=recv;
						dataLeft-=recv;
					}
				if(totalRecv<size)
					return null;
				else
					return aes.desencriptarAES(data.toByteArray());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return dataSize;
	}
	/**
	 * primero envia el numero con el tamaño total del dato a enviar(NumeroASN1) y 
	 * luego envia un array con este tamaño, cifrado con AES
	 */
	public boolean SendData(Socket sock, byte[] dataSinAES){
		// Writes the 4-byte length of the encrypted data, then the data itself, which the receiver
		// reads as one frame. If encryption returns null, nothing is written and the result is
		// false.
		byte[] dataSize=null;
		int total = 0;        
        boolean enviado=false;
        byte[] data=aes.encriptarAES(dataSinAES);	
        if(data!=null){
	        
	        int size=data.length;
	        int dataLeft = size;
	        dataSize= Conversiones.intToByteArray(size);
	        
	        try { 
	        	salida.write(dataSize);
	        	// The first pass writes everything that remains and adds the full length to total,
	        	// so the loop runs once. For 40 encrypted bytes, the header holds 40, one write of
	        	// 40 bytes follows, and total becomes 40.
	        	while(total<size){
	        		salida.write(data,total,dataLeft);
	        		salida.flush();
	        		total+=data.length;
	        		dataLeft-=data.length;
	        	}  
				
				if(total==data.length)
					enviado=true;
			} catch (Exception e) {
				
				e.printStackTrace();
			}
        }
		return enviado;
	}
	
	/**
	 * Builds a 5-byte prefix followed by the message, so a 10-byte message gives 15 bytes. The
	 * loop reads the number's bytes from index 4 down to 0, and any index past its length becomes
	 * 0. With a 4-byte array b0..b3, the prefix is 0, b3, b2, b1, b0. A null message fails inside
	 * the try block and the method returns null.
	 */
	public byte[] anadirNumMensajeAMensaje(byte[] mensaje, int numMensaje) {
		byte[] NUMEROMENSAJEyASN = null;
		try{
			NUMEROMENSAJEyASN = new byte[mensaje.length + 5];
			byte[] numeroMensaje = Conversiones.intToByteArray(
					numMensaje);
			int indiceNUMEROMENSAJEyASN = 0;
			for (int i = 4; i >= 0; i--) {
				if (i < numeroMensaje.length) {
					NUMEROMENSAJEyASN[indiceNUMEROMENSAJEyASN] = numeroMensaje[i];
				} else {
					NUMEROMENSAJEyASN[indiceNUMEROMENSAJEyASN] = 0;
				}
				indiceNUMEROMENSAJEyASN++;
			}
			for (int i = 0; i < mensaje.length; i++) {
				NUMEROMENSAJEyASN[i + 5] = mensaje[i];
			}
		}catch(Exception ex){
			Log.v("SPOTLINKER", "ERROR, No se ha podido introducir el numero de mensaje al mensaje: anadirNumMensajeAMensaje()", ex);
			NUMEROMENSAJEyASN = null;
		}
		return NUMEROMENSAJEyASN;
	}
	

	
	public boolean enviarMensajeValidarUsuario(int numMensaje,
			long idUsuario, String codigo) {
		boolean correcto=false;
		try{
			// The long id is cast to int, so ids above Integer.MAX_VALUE wrap around.
			PdaSrvActivarUsuario mensajeSR = new  PdaSrvActivarUsuario((int) idUsuario, codigo);
			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);
			if (server.isConnected()) {
				if (SendData(server, mensajeASN))
					correcto=true;
				else
					Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje enviarMensajeValidarUsuario");
			}		
		}catch (Exception ex) {
			Log.v("SPOTLINKER", "Excepcion, excepcion en enviarMensajeValidarUsuario: ",ex);
		}
		return correcto;
	}
	
	
	/**
	 * Socket.isConnected() stays true after close(), so this reports whether a connection was ever
	 * made, not whether it is still open. After the 7-second task closes the socket, this still
	 * returns true, and reads then throw inside the callers' try blocks.
	 */
	public boolean estaConectado(){
		if (server != null)
			return server.isConnected();
		return false;
	}
	
	/**
	 * Returns false when there is no socket and true when it never connected. If the socket was
	 * already closed, shutdownInput throws and the result is false.
	 */
	public boolean desconectarConServidor(){
		boolean desconectado=true;
		if(server==null)
			return false;
		else  if(!server.isConnected())
			return desconectado;
		try{
			Log.d("SPOTLINKER", "desconexion normal" );
			server.shutdownInput();
			server.shutdownOutput();
			server.close();
		}catch(Exception ex){
			Log.v("SPOTLINKER", "Excepcion al desconectar con el servidor: ", ex);
			desconectado=false;
		}
		return desconectado;
	}
	
	/**
	 * Returns -1 when not connected, when no frame arrives, or when decoding fails. Callers cannot
	 * tell these cases apart.
	 */
	public int recibirMensajeConNumero(int numMensaje) {
		int numeroMensaje = -1;
		try{
			if (estaConectado()) {
				byte[] datos = ReceiveData(server);
				if (datos != null) {
					MensajeConEntero mensaje = new MensajeConEntero();
					boolean correcto = mensaje.decode(datos);
					if (correcto) {
						numeroMensaje = mensaje.getNumEntero().getValorEntero(); 
	                }
				}
			}
		}catch(Exception ex){
			Log.v("SPOTLINKER", "Excepcion al recibir el numero: recibirMensajeConNumero()", ex);
		}
		return numeroMensaje;
	}
	
	public boolean enviarMensajeConsultarIPsServidores(int numMensaje,
			long idUsuario){
		boolean correcto=false;
		try{
			PdaSrvConsultarIPsServidores mDamePerfil=new PdaSrvConsultarIPsServidores((int) idUsuario);
			byte[] mensajeASN=mDamePerfil.encodeConNumeroDeMensaje(numMensaje);
			if(server.isConnected())
	        	if( SendData(server, mensajeASN))
	        		correcto=true;
	        	else
	        		Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje PdaSrvConsultarIPsServidores");
		}catch(Exception ex){
			ex.printStackTrace();
			Log.v("SPOTLINKER", "Excepcion, excepcion en enviarMensajeConsultarIPsServidores: ",ex);
		}
		return correcto;
	}

	public SrvPdaDatosIPsServidores recibirDatosIPsServidores(int numMensaje) {
		SrvPdaDatosIPsServidores datosUsuario = null;
		try {
			if (estaConectado()) {
				byte[] datos = ReceiveData(server);
				if (datos != null) {
					datosUsuario = new SrvPdaDatosIPsServidores();
					datosUsuario.decode(datos);
				}
			}
		} catch (Exception e) {
			Log.v("SPOTLINKER", "Excepcion en SrvPdaDatosIPsServidores ",	e);
		}
		return datosUsuario;
	}
	
	public boolean enviarMensajeRegistrarUsuario(int numMensaje, String nombre,
			String apellidos, String alias, String email, String foto,
			String pass) {
		boolean correcto=false;
		try{
			PdaSrvAltaUsuario mensajeSR = new  PdaSrvAltaUsuario(nombre, apellidos, alias, email, foto, pass);
			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);
			if (server.isConnected()) {
				if (SendData(server, mensajeASN))
					correcto=true;
				else
					Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje enviarMensajeRegistrarUsuario");
			}		
		}catch (Exception ex) {
			Log.v("SPOTLINKER", "Excepcion, excepcion en enviarMensajeRegistrarUsuario: ",ex);
		}
		return correcto;
	}
	
	/**
	 * Returns -1 on any failure, as recibirMensajeConNumero does.
	 */
	public long recibirMensajeIdDispositivoEnBD() {
		long idDispositivo=-1;
		try{
			if(estaConectado()){
				byte[] datos = ReceiveData(server);
				if(datos!=null){
					MensajeConEntero mensaje = new MensajeConEntero();
		            boolean correcto = mensaje.decode(datos);
	                if (correcto){
	                	idDispositivo=mensaje.getNumEntero().getValorEntero();
	                }
				}
			}
		}catch(Exception e){
			Log.v("SPOTLINKER", "Excepcion al recibir el mensaje con el Id: recibirMensajeIdDispositivoEnBD()",e);
		}
		return idDispositivo;
	}
	
	public boolean enviarMensajeRegistrarDispositivo(int numMensaje,
			int idUsuario, String imei, String marca, String modelo) {
		boolean correcto=false;
		try{
			PdaSrvAltaDispositivo mensajeSR = new  PdaSrvAltaDispositivo(idUsuario, imei, marca, modelo);
			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);
			if (server.isConnected()) {
				if (SendData(server, mensajeASN))
					correcto=true;
				else
					Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje enviarMensajeRegistrarDispositivo");
			}		
		}catch (Exception ex) {
			Log.v("SPOTLINKER", "Excepcion, excepcion en enviarMensajeRegistrarDispositivo: ",ex);
		}
		return correcto;
	}
	
	/**
	 * An esDePago value of exactly 1 means paid; any other value means not paid.
	 */
	public Sala recibirMensajeSala(int numMensaje, Activity activity) {
		Sala sala = null;
		try {
			if (estaConectado()) {
				byte[] datos = ReceiveData(server);
				if (datos != null) {
					SrvPdaSalaDeWifi m = new SrvPdaSalaDeWifi();
					boolean correcto = m.decode(datos);
					if (correcto) {
						sala = new Sala(m.getIdSala(), m.getNombre(),
								m.getHoraInicioDateTime(),
								m.getHoraFinDateTime(), (m.getEsDePago()==1) ? true
										: false, m.getDescripcion(),
								m.getNombreCliente(),
								m.getFotoSala(),
								m.getEstilo());					
					}
				}
			}
		} catch (Exception e) {
			Log.v("SPOTLINKER", "Excepcion al recibir la sala ", e);
		}
		return sala;
	}
	
	public boolean enviarMensajeConNumero(int numeroAEnviar, int numMensaje) {
		boolean correcto = false;
		try{
			MensajeConEntero mens=new MensajeConEntero(numeroAEnviar);
			byte[] mensajeASNconNum = mens.encodeConNumeroDeMensaje(numMensaje);
			// Unlike the other send methods, this one does not check isConnected() first. It
			// relies on SendData and the try block to report failure.
			correcto=SendData(server,mensajeASNconNum);
		}catch(Exception e){
			Log.v("SPOTLINKER", "Excepcion, No se ha podido enviar el mensaje con el Numero", e);
		}
		return correcto;
	}
	
	public boolean enviarMensajeConMacWifi2(int numMensaje, int idUsuarioBD, String macWifi) {
		boolean correcto = false;
		try{
			PdaSrvWifiVisible2 mensajeSR = new  PdaSrvWifiVisible2(idUsuarioBD, macWifi);
			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);
			if (server.isConnected()) {
				if (SendData(server, mensajeASN)){
					correcto=true;
				}
			}		
		}catch (Exception ex) {
			Log.v("SPOTLINKER", "Excepcion, excepcion en enviarMensajeConMacWifi2: ",ex);
		}
		return correcto;
	}
	
	public boolean enviarMensajeSalasEnRadio(int numMensaje, int idUsuarioBD,
			int longitud, int latitud) {
		boolean correcto=false;
		try{
			PdaSrvSalasEnRadio mensajeSR = new  PdaSrvSalasEnRadio(idUsuarioBD, longitud, latitud);
			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);
			if (server.isConnected()) {
				if (SendData(server, mensajeASN))
					correcto=true;
				else
					Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje enviarMensajeSalasEnRadio");
			}		
		}catch (Exception ex) {
			Log.v("SPOTLINKER", "Excepcion, excepcion en enviarMensajeSalasEnRadio: ",ex);
		}
		return correcto;
	}
	
	public SalaRadio recibirMensajeSalaRadio(int numMensaje) {
		SalaRadio sala = null;
		try {
			if (estaConectado()) {
				byte[] datos = ReceiveData(server);
				if (datos != null) {
					SrvPdaSalaEnRadio m = new SrvPdaSalaEnRadio();
					boolean correcto = m.decode(datos);
					if (correcto) {
						sala = new SalaRadio(m.getIdWifi(),m.getIdSala(), m.getNombre(),
								m.getHoraInicioDateTime(),
								m.getHoraFinDateTime(), (m.getEsDePago()==1) ? true
										: false,m.getLongitud(), m.getLatitud(), m.getDescripcion(),
								m.getFotoSala(), m.getNombreCliente(),
								m.getEstilo(),m.getNumUsuarios(),
								Long.valueOf(m.getTiempoVisible()*60000L).longValue(),
								m.getEstaDisponible(),m.getDistancia(),m.getEsFavorita(),m.getVersionConfig(),m.getTipoCodigoQR(),m.getFotoFondo(),m.getTipoCategoriaSala());	
					}
				}
			}
		} catch (Exception e) {
			Log.v("SPOTLINKER", "Excepcion al recibir la sala en radio ", e);
		}
		return sala;
	}
	
	public boolean enviarMensajePeticionDatosSala(int numMensaje, int idSala,
			long idUsuario, boolean estaDisponible) {
		boolean correcto=false;
		try{
			// Both the id and the availability flag are passed as given, and the id is narrowed to
			// int.
			PdaSrvDameDatosSala mensajeSR = new  PdaSrvDameDatosSala(idSala,(int) idUsuario,estaDisponible);
			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);
			if (server.isConnected()) {
				if (SendData(server, mensajeASN))
					correcto=true;
				else
					Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje enviarMensajePeticionDatosSala");
			}		
		}catch (Exception ex) {
			Log.v("SPOTLINKER", "Excepcion, excepcion en enviarMensajePeticionDatosSala:" ,ex);
		}
		return correcto;
	}
	
	/**
	 * Returns null if the frame is missing or fails to decode, so a non-null result has always
	 * decoded.
	 */
	public SrvPdaDatosSala recibirMensajeDatosSala() {
		SrvPdaDatosSala mensaje = null;
		try{
			if(estaConectado()){
				byte[] datos = ReceiveData(server);
				if(datos!=null){
					mensaje = new SrvPdaDatosSala();
		            boolean correcto = mensaje.decode(datos);
	                if (!correcto){
	                	mensaje=null;
	    				
	                }
				}
			}
		}catch(Exception e){
			Log.v("SPOTLINKER", "Excepcion al recibir el numero: recibirMensajeConNumero()",e);
		}
		return mensaje;
	}
	
	public boolean enviarMensajePruebas(int numMensaje, int tipoPrueba){
		boolean correcto=false;
		try{
			PdaSrvPruebas m = new  PdaSrvPruebas(tipoPrueba);
			byte[] mensajeASN = m.encodeConNumeroDeMensaje(numMensaje);
			if (server.isConnected()) {
				if (SendData(server, mensajeASN))
					correcto=true;
				else
					Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje PdaSrvPruebas");
			}		
		}catch (Exception ex) {
			Log.v("SPOTLINKER", "Excepcion, excepcion en PdaSrvPruebas: ",ex);
		}
		return correcto;
	}
	
	public boolean enviarMensajeBuscarSalasEnRadio(int numMensaje,
			int idUsuarioBD, int longitud, int latitud, int radio) {
		boolean correcto=false;
		try{
			// Every search made through this method asks for results that include user counts.
			PdaSrvBuscarSalasEnRadio mensajeSR = new  PdaSrvBuscarSalasEnRadio(idUsuarioBD, longitud, latitud, radio, Enumerados.BusquedaSalas.BUSQUEDA_CON_NUM_USUARIOS.valor);
			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);
			if (server.isConnected()) {
				if (SendData(server, mensajeASN))
					correcto=true;
				else
					Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje enviarMensajeBuscarSalasEnRadio");
			}		
		}catch (Exception ex) {
			Log.v("SPOTLINKER", "Excepcion, excepcion en enviarMensajeBuscarSalasEnRadio: ",ex);
		}

		return correcto;
	}
	
	
	
	public boolean enviarMensajeAltaDeSala2(int numMensaje,
			int idCliente, String nombreSala, java.util.Date fechaIni,
			java.util.Date fechaFin, java.util.Date horaIni, java.util.Date horaFin,
			boolean esDePago, String foto, String descripcion, String descripcionLarga,
			int estilo, String mac,int longitud, int latitud) {
		boolean correcto=false;
		try{
			PdaSrvAltaDeSala2 menAltaSala=new PdaSrvAltaDeSala2(idCliente, nombreSala, fechaIni, fechaFin, horaIni, horaFin, esDePago, foto, descripcion,descripcionLarga, estilo, mac, longitud, latitud);
			byte[] mensajeASN = menAltaSala.encodeConNumeroDeMensaje(numMensaje);
			if (server.isConnected()) {
				if (SendData(server, mensajeASN))
					correcto=true;
				else
					Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje enviarMensajeAltaDeSala2");
			}		
		}catch (Exception ex) {
			Log.v("SPOTLINKER", "Excepcion, excepcion en enviarMensajeAltaDeSala2: ",ex);
		}
		return correcto;
	}

}
