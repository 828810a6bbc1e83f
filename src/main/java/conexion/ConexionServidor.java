/*
 * Client for a framed, AES-encrypted request and reply protocol that runs over a single TCP
 * connection to the server address and port held in ApplicationState. Request methods build a
 * message object, let it encode itself with the caller's message number, and hand the bytes to
 * SendData, which encrypts them and writes a four-byte length header followed by the ciphertext.
 * Reply methods call ReceiveData to read and decrypt one such frame, decode it with the matching
 * message class and copy its getters into an application model; list readers repeat this for a
 * number of frames the caller supplies. The send and receive methods share the server socket and
 * its buffered streams, so a reply has to be read on the same instance that sent the request. A
 * timer closes the connection seven seconds after it opens, and failures come back as false, null,
 * -1 or short lists rather than as exceptions.
 */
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
import android.os.Build;
import elbeTia.Comentario;
import java.util.Date;
import java.util.Locale;
import selriVik.PdaSrvAltaDeSalaDePago;
import selriVik.PdaSrvAltaUsuarioYDispositivo;
import selriVik.PdaSrvAnadirComentarioSala;
import selriVik.PdaSrvAnadirPerfilPublico;
import selriVik.PdaSrvAnadirSalaAWifi2;
import selriVik.PdaSrvComprobarPassUsuario;
import selriVik.PdaSrvDameComentariosDeSala;
import selriVik.PdaSrvDameDatosPerfil;
import selriVik.PdaSrvDameDatosPropiosDePerfil;
import selriVik.PdaSrvDameDatosUsuario;
import selriVik.PdaSrvDameUltimasSalasCreadas;
import selriVik.PdaSrvModificarDatosUsuario;
import selriVik.PdaSrvModificarPass;
import selriVik.PdaSrvModificarPerfilPublico;
import selriVik.PdaSrvRecuperarPass;
import selriVik.SrvPdaComentario;
import selriVik.SrvPdaDatosUsuario;
import selriVik.SrvPdaPerfilProfesional;
import selriVik.SrvPdaPerfilPublico;
import elbeTia.GrupoUsuarios;
import elbeTia.MensajeDeGrupo;
import elbeTia.UsuarioInfoLista;
import selriVik.MensajeConString;
import selriVik.PdaSrvAltaUsuarioConAplicacion;
import selriVik.PdaSrvAnadirPerfilPrivado;
import selriVik.PdaSrvAnadirPerfilProfesional;
import selriVik.PdaSrvCambiarPerfilVisible;
import selriVik.PdaSrvCrearNuevoGrupoDe2;
import selriVik.PdaSrvCrearTarjeta;
import selriVik.PdaSrvDameDatosSalaHtml;
import selriVik.PdaSrvDameGruposDeUsuario;
import selriVik.PdaSrvDameMensajesDeGrupo;
import selriVik.PdaSrvDameUsuariosRecientesEnSala;
import selriVik.PdaSrvEnviarMensajeAGrupo;
import selriVik.PdaSrvModificarPerfilPrivado;
import selriVik.PdaSrvModificarPerfilProfesional;
import selriVik.PdaSrvSalirDeAplicacion;
import selriVik.SrvPdaDatosSalaConHtml;
import selriVik.SrvPdaGrupoDeUsuario;
import selriVik.SrvPdaInfoPerfilSinRellenar;
import selriVik.SrvPdaMensajeDeGrupo;
import selriVik.SrvPdaPerfilPrivado;
import selriVik.SrvPdaUsuarioInfoLista;
import elbeTia.GrupoBloqueado;
import elbeTia.InfoModificacionDeGrupo;
import elbeTia.TarjetaEnLista;
import elbeTia.UsuarioEnListaQueRecibeTarjeta;
import selriVik.PdaSrvAceptarCondicionesDeSala;
import selriVik.PdaSrvBorrarComentarioSala;
import selriVik.PdaSrvComprobarSiEsAdminDeSalas;
import selriVik.PdaSrvDameComentariosDeSalaPaginaAntOSig;
import selriVik.PdaSrvDameComentariosDeSalaUltimos;
import selriVik.PdaSrvDameCondicionesDeSala;
import selriVik.PdaSrvDameDatosSalaConId;
import selriVik.PdaSrvDameGruposBloqueados;
import selriVik.PdaSrvDameInfoModificaciones;
import selriVik.PdaSrvDameListaDeTarjetas;
import selriVik.PdaSrvDameSalasAdministradasPorElUsuario;
import selriVik.PdaSrvDameUsuariosQueRecibenLaTarjeta;
import selriVik.PdaSrvEnviarTarjeta;
import selriVik.PdaSrvModificarEstadoDeGrupo;
import selriVik.PdaSrvModificarEstadoDeTarjetaRecibidaOPropia;
import selriVik.PdaSrvModificarTarjeta;
import selriVik.PdaSrvPeticionSalasFavoritas;
import selriVik.SrvPdaGrupoBloqueado;
import selriVik.SrvPdaInfoModificacionDeGrupo;
import selriVik.SrvPdaTarjetaEnLista;
import selriVik.SrvPdaTipoConfigSala;
import selriVik.SrvPdaUsuarioQueRecibeLaTarjeta;
import elbeTia.CondicionesDeSala;
import elbeTia.ConfiguracionDeSala;
import elbeTia.CredencialesUsuario;
import elbeTia.DatosUsuarioEnSala;
import elbeTia.UsuarioBloqueadoEnSala;
import java.util.ArrayList;
import ralleNo.CliSrvActualizarTokenPushDeUsuario;
import ralleNo.CliSrvCerrarSesion;
import ralleNo.CliSrvDameUsuariosDeSala;
import ralleNo.CliSrvEntrarASala;
import ralleNo.CliSrvEnviarAvisoAUsuariosDeSala;
import ralleNo.CliSrvSalirDeSala;
import ralleNo.SrvCliDatosUsuario;
import selriVik.PdaSrvAltaDeSalaV2;
import selriVik.PdaSrvAnadirOModifUsuarioEnAgenda;
import selriVik.PdaSrvBloquearODesbloquearUsuarioEnSala;
import selriVik.PdaSrvBorrarUsuarioDeAgenda;
import selriVik.PdaSrvCambiarCorreoUsuario;
import selriVik.PdaSrvComprobarPassSala;
import selriVik.PdaSrvDameConfiguracionDeSala;
import selriVik.PdaSrvDameSalasDeWifisYGPS;
import selriVik.PdaSrvDameUsuariosBloqueadosEnSala;
import selriVik.PdaSrvEntrarMedianteOtraApp;
import selriVik.PdaSrvRecuperarCodActivacion;
import selriVik.SrvPdaCondicionesDeSala;
import selriVik.SrvPdaConfiguracionDeSala;
import selriVik.SrvPdaCredencialesUsuario;
import selriVik.SrvPdaUsuarioBloqueadoEnSala;
import elbeTia.ContactoAgenda;
import elbeTia.DatosUsuarioConExpectAgenda;
import elbeTia.DatosUsuarioVisita;
import elbeTia.Notificacion;
import elbeTia.UbicacionSala;
import evneLio.com.es.R;
import selriVik.PdaSrvActualizarEspectativasDeUsuario;
import selriVik.PdaSrvAnadirPuntoConWifisASala;
import selriVik.PdaSrvBorrarPuntoConWifis;
import selriVik.PdaSrvComprobarSincronizacionDeAgenda;
import selriVik.PdaSrvConfirmarDescargaDeContactosPorModifAuto;
import selriVik.PdaSrvDameAgendaDeUsuario;
import selriVik.PdaSrvDameDatosPerfilPublico;
import selriVik.PdaSrvDameExpectAgendaSobreMi;
import selriVik.PdaSrvDameNotificacionConId;
import selriVik.PdaSrvDameNotificacionesNuevas;
import selriVik.PdaSrvDameNumNotificacionesNuevas;
import selriVik.PdaSrvDamePuntosConWifisDeSala;
import selriVik.PdaSrvDameVisitasAUsuario;
import selriVik.PdaSrvInvitarAUsuariosPorCorreo;
import selriVik.PdaSrvInvitarAUsuariosPorTelefono;
import selriVik.PdaSrvValidarCodigoQRSala;
import selriVik.SrvPdaContactoDeAgenda;
import selriVik.SrvPdaDatosUsuarioConExpectAgenda;
import selriVik.SrvPdaNotificacion;
import selriVik.SrvPdaPuntoConWifisDeSalas;
import selriVik.SrvPdaVisitaAUsuario;
import elbeTia.DatosCheckin;
import elbeTia.Departamento;
import elbeTia.PeticionStaff;
import elbeTia.PeticionStaffDetallada;
import elbeTia.RegionSalaStaff;
import elbeTia.UsuarioCheckin;
import selriVik.PdaSrvAnadirCheckinUsuario;
import selriVik.PdaSrvBuscarSalasPorClave;
import selriVik.PdaSrvBuscarUsuariosRedSocial;
import selriVik.PdaSrvDameDatosCheckinDesdeStaff;
import selriVik.PdaSrvDameDatosCheckinUsuario;
import selriVik.PdaSrvDameDatosPeticionADep;
import selriVik.PdaSrvDameDepartamentosDeSala;
import selriVik.PdaSrvDamePeticionesDeStaff;
import selriVik.PdaSrvDamePeticionesDeUsuario;
import selriVik.PdaSrvDameRegionesDeStaff;
import selriVik.PdaSrvDameUsuariosConCheckin;
import selriVik.PdaSrvEntrarOSalirDeSalasStaff;
import selriVik.PdaSrvGestionarPeticionStaff;
import selriVik.PdaSrvHacerPeticionADep;
import selriVik.PdaSrvSilenciarPeticionesStaff;
import selriVik.PdaSrvVincularCuentaOtraApp;
import selriVik.SrvPdaDatosCheckin;
import selriVik.SrvPdaDepartamento;
import selriVik.SrvPdaPeticionesStaff;
import selriVik.SrvPdaPeticionesStaffDetallada;
import selriVik.SrvPdaRegionStaff;
import selriVik.SrvPdaUsuarioCheckin;

/**
 * Only the constructors call conectarConServidor, so nothing here reconnects: once the socket has
 * been closed, by desconectarConServidor or by the timer task, further requests need a new
 * instance with its own seven-second window.
 */
public class ConexionServidor{

	/**
	 * The socket the send and receive methods talk over. estaConectado guards against it being
	 * null, but most request methods call isConnected on it directly and rely on their own catch
	 * block to turn a null socket into a false result.
	 */
	Socket server = null;
	private InputStream entrada;
	private OutputStream salida;
	/**
	 * ReceiveData and SendData declare local variables with this same name, so this field is not
	 * the buffer they read into or write from.
	 */
	byte[] data = new byte[1024];
	/**
	 * Host and port are copied from ApplicationState when the instance is built, so a later change
	 * there has no effect on an instance that already exists.
	 */
	private String strIP;
	private int numPuerto;
	/**
	 * Encrypts each outgoing frame body in SendData and decrypts each incoming one in ReceiveData;
	 * the length headers always count encrypted bytes, never plaintext bytes.
	 */
	private EncriptacionAES aes;
	/**
	 * Created on each successful connect to carry the single forced-disconnect task; that task
	 * cancels the timer itself after its one run.
	 */
	private Timer timer;
	
	/**
	 * Constructor for callers that have an Activity, which reaches the timer task so it can show a
	 * slow-connection toast when the forced disconnect fires. If connecting fails, server is left
	 * unconnected or null, getInputStream throws into the catch below, and entrada and salida stay
	 * null; estaConectado then reports false and the request methods return false instead of
	 * throwing.
	 */
	public ConexionServidor(Activity a){
		try{
			strIP=ApplicationState.strIPServidorSexto;
			numPuerto=ApplicationState.numPuerto;
			// conectarConServidor catches its own errors and reports them only through its return
			// value and ApplicationState.estaConectado, so construction carries on here whether or
			// not the socket opened.
			conectarConServidor(a);
			// Runs even after a failed connect, because the connect call does not throw; the
			// cipher exists before either stream is requested.
			aes=new EncriptacionAES();
			// The stream can only be taken after connect succeeded, since an unconnected Socket
			// throws here. Buffering lets ReceiveData pull the four-byte header and then the body
			// in small reads without a system call for each one.
			entrada = new BufferedInputStream(server.getInputStream());
			// Buffered so that the length header written by SendData stays in memory until
			// SendData flushes after writing the body.
			salida = new BufferedOutputStream(server.getOutputStream()); 
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Same setup as the Activity constructor but through the parameterless connect, so the forced
	 * disconnect still happens after seven seconds but shows no toast.
	 */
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
	
	/**
	 * Holds the forced-disconnect task of the most recent connection; each connect attempt that
	 * gets past connect overwrites it with a new task bound to a new Timer.
	 */
	TimerTask timerTask;
	/**
	 * Opens server with a 5000 ms connect timeout and a 5000 ms read timeout, then schedules a
	 * one-shot task that tears the connection down 7000 ms later. On success it sets
	 * ApplicationState.estaConectado and returns true; on any exception it prints the trace,
	 * clears the flag and returns false, leaving server as the unconnected Socket, or null if
	 * building the address threw.
	 */
	private boolean conectarConServidor(final Activity activity){
		boolean conectado=true;
		try{
		SocketAddress sockaddr = new InetSocketAddress(strIP, numPuerto);
		server = new Socket();
		// Set before connecting, this read timeout makes each blocking read in ReceiveData give up
		// after 5000 ms with a SocketTimeoutException, which ReceiveData turns into a null result.
		server.setSoTimeout(5000);
			// Waits at most 5000 ms for the connection to open; a refused or unreachable address
			// throws into the catch, so no timer is created and the method returns false.
			server.connect(sockaddr,5000);
			
			// Forces the disconnection if the connection is still open after 7 seconds
			timerTask = new TimerTask() {
				  @Override
				  public void run() {
					  Log.d("SPOTLINKER", "Llamada a desconexion obligatiora" );
					  // Acts only while the socket reports connected and at least one direction is
					  // still open; if both directions were already shut down, neither the
					  // teardown nor the toast happens, though the timer is still cancelled below.
					  if(server!=null &&server.isConnected() && (!server.isInputShutdown()|| !server.isOutputShutdown())){
						  try{
							  	Log.d("SPOTLINKER", "DESCONECTANDO" );
							  	// Both directions are shut down and then the socket is closed;
							  	// closing makes a read blocked in ReceiveData fail, so the thread
							  	// waiting for a reply gets null rather than waiting out its read
							  	// timeout.
							  	server.shutdownInput();
								server.shutdownOutput();
								server.close();
							}catch(Exception ex){
								Log.v("SPOTLINKER", "Excepcion al desconectar con el servidor: ", ex);
							}
						  // Toasts must be created and shown on the UI thread, and this code runs
						  // on the timer's own background thread, so the notice is posted through
						  // runOnUiThread on the Activity captured at connect time.
						  activity.runOnUiThread(new Runnable() {
						        public void run() {
						        	Toast toast1= Toast.makeText(activity, "conexion lenta", Toast.LENGTH_LONG);
	
									toast1.setGravity(Gravity.CENTER, 0, 0);
									toast1.show();
						        }
						    });
						  
					  }
					 // Cancelling ends the timer's background thread; the task was scheduled only
					 // once, so nothing else is pending on this timer.
					 timer.cancel();
				  }
				};
				// Creates the timer here, so the task runs on its own timer thread. The task
				// cancels that timer after it runs.
				timer= new Timer();
				// The 7000 ms delay counts from the moment connect returned, not from the
				// constructor call: a connect that takes 1200 ms leads to the forced close about
				// 8200 ms after construction began. Every request and reply made through this
				// instance has to fit inside that window.
				timer.schedule(timerTask, 7000);
			
		}catch(Exception e){
			e.printStackTrace();
			// ApplicationState.estaConectado is a process-wide flag, so whichever instance
			// attempted a connection last decides its value, whatever the state of other
			// instances.
			ApplicationState.estaConectado=false;
			return false;
		}
		ApplicationState.estaConectado=true;
		return conectado;
	}
	/**
	 * Builds, without scheduling it, a task that shuts down and closes the socket passed in. The
	 * parameter shadows the server field, so the task acts on that exact socket even if the field
	 * is later reassigned; unlike the timer tasks it checks only isConnected and cancels no timer.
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
	 * slow-connection notice is built. The timer is cancelled after the task runs.
	 */
	private boolean conectarConServidor(){
		boolean conectado=true;
		try{
			SocketAddress sockaddr = new InetSocketAddress(strIP, numPuerto);
			server = new Socket();
			server.connect(sockaddr,5000);
			// The read timeout is applied right after connect returns; the constructor creates the
			// streams before any read, so every ReceiveData read on this connection is still
			// bounded to 5000 ms.
			server.setSoTimeout(5000);
			
			// Forces the disconnection if the connection is still open after 7 seconds
			timerTask = new TimerTask() {
				  @Override
				  public void run() {
					  Log.d("SPOTLINKER", "Llamada a desconexion obligatiora" );
					  // Same teardown condition as the Activity variant; here a forced close
					  // leaves only log lines, and the caller finds out when its next send fails
					  // or its next receive returns null.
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
					 timer.cancel();
				  }
				};
				timer= new Timer();
				// Schedules the forced close 7000 ms after connect returned, the same window the
				// Activity variant uses.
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
			// The header is exactly four bytes and is gathered across several reads if needed,
			// because a stream read may return fewer bytes than were requested.
			byte[] dataSize=new byte[4];
			
			
			int recv=0;
			int totalRecv=0;
			
			
			try { 
				while(totalRecv<4){
					recv=entrada.read(dataSize, totalRecv, 4-totalRecv);
					// A read returning zero or less means the stream ended, for example after the
					// forced close; the partial header is dropped and the method returns null.
					if(recv<=0)
						return null;
					totalRecv+=recv;
				}
				// totalRecv now starts counting body bytes, so it must be reset once the header is
				// complete or the body loop would stop early.
				totalRecv=0;
				int size=Conversiones.byteArrayToInt(dataSize);
				int dataLeft=size;
				// Debug text made by concatenating the header bytes as signed decimals without
				// separators: header bytes 0, 0, 19, -120 give "0019-120". It is only logged when
				// the size is large.
				String r="";
				for(int i=0;i<dataSize.length;i++)
					r+=dataSize[i];
				// Sizes above 5000 are only logged; the frame is still read in full and decrypted
				// as usual.
				if(size>5000){
					Log.d("SPOTLINKER","receiveData.ConexionServidor L175. leido:" +r);
					Log.d("SPOTLINKER","tamano:" +size);
				}
				// A negative length cannot be a frame size, so the method returns before
				// allocating anything or reading further.
				if(size<0)
					return null;
				// Initial capacity is capped at 1024 so that a large header value does not
				// allocate its whole size up front; the buffer grows only as bytes really arrive.
				ByteArrayOutputStream data=new ByteArrayOutputStream(Math.min(size, 1024));
				byte[] bloque=new byte[1024];
				
					while(totalRecv<size){
						// Each read asks for at most dataLeft bytes so it never consumes the start
						// of the next frame. For a 2500-byte body whose reads fill their requests,
						// the reads ask for 1024, 1024 and then 452 bytes.
						recv = entrada.read(bloque, 0, Math.min(bloque.length, dataLeft));
						// End of stream before the body is complete leaves the loop early; the
						// length check below then rejects the frame.
						if(recv<=0)
							break;
						data.write(bloque, 0, recv);
						totalRecv+=recv;
						dataLeft-=recv;
					}
				// A short body returns null, so the decryptor only ever receives complete frames.
				if(totalRecv<size)
					return null;
				else
					return aes.desencriptarAES(data.toByteArray());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
	}
	/**
	 * primero envia el numero con el tamaño total del dato a enviar(NumeroASN1) y 
	 * luego envia un array con este tamaño, cifrado con AES
	 */
	public boolean SendData(Socket sock, byte[] dataSinAES){
		byte[] dataSize=null;
		int total = 0;        
        boolean enviado=false;
        // The plaintext is encrypted before anything is written, so the length header gives the
        // ciphertext length, not the length of dataSinAES.
        byte[] data=aes.encriptarAES(dataSinAES);	
        // If encryption yields null, nothing at all is written to the stream and the method
        // returns false.
        if(data!=null){
	        
	        int size=data.length;
	        int dataLeft = size;
	        dataSize= Conversiones.intToByteArray(size);
	        
	        try { 
	        	// The header is written to the buffered stream before the body, so the receiver
	        	// always sees the four length bytes first; they reach the socket with the flush
	        	// after the body.
	        	salida.write(dataSize);
	        	while(total<size){
	        		salida.write(data,total,dataLeft);
	        		salida.flush();
	        		// Both counters move by the whole length, so the loop body runs once: for a
	        		// 48-byte ciphertext, total goes from 0 to 48, dataLeft from 48 to 0, and the
	        		// loop exits.
	        		total+=data.length;
	        		dataLeft-=data.length;
	        	}  
				
				// Reaching this check means the writes and the flush returned normally, so total
				// equals the ciphertext length and the send counts as done.
				if(total==data.length)
					enviado=true;
			} catch (Exception e) {
				
				// Write failures land here, such as a null salida when the connection never opened
				// or a socket already closed by the timer task; the method then returns false.
				e.printStackTrace();
			}
        }
		return enviado;
	}
	
	/**
	 * Prefixes a message with a five-byte field built from numMensaje and returns the new array,
	 * or null if anything fails, for example when mensaje is null.
	 */
	public byte[] anadirNumMensajeAMensaje(byte[] mensaje, int numMensaje) {
		byte[] NUMEROMENSAJEyASN = null;
		try{
			NUMEROMENSAJEyASN = new byte[mensaje.length + 5];
			byte[] numeroMensaje = Conversiones.intToByteArray(
					numMensaje);
			int indiceNUMEROMENSAJEyASN = 0;
			// Fills the five prefix bytes from index 4 down to 0 of numeroMensaje, writing 0 for
			// indexes past its end; if intToByteArray returns four bytes b0 to b3, the prefix
			// becomes 0, b3, b2, b1, b0.
			for (int i = 4; i >= 0; i--) {
				if (i < numeroMensaje.length) {
					NUMEROMENSAJEyASN[indiceNUMEROMENSAJEyASN] = numeroMensaje[i];
				} else {
					NUMEROMENSAJEyASN[indiceNUMEROMENSAJEyASN] = 0;
				}
				indiceNUMEROMENSAJEyASN++;
			}
			// The message bytes follow the prefix unchanged: a 10-byte mensaje yields a 15-byte
			// array with mensaje at positions 5 to 14.
			for (int i = 0; i < mensaje.length; i++) {
				NUMEROMENSAJEyASN[i + 5] = mensaje[i];
			}
		}catch(Exception ex){
			Log.v("SPOTLINKER", "ERROR, No se ha podido introducir el numero de mensaje al mensaje: anadirNumMensajeAMensaje()", ex);
			NUMEROMENSAJEyASN = null;
		}
		return NUMEROMENSAJEyASN;
	}
	

	
	/**
	 * Sends the activation code for a user. As in the other request methods, true only means
	 * SendData reported the frame written; false covers an unconnected or null socket, whose
	 * NullPointerException is caught, and encoding errors. The int cast keeps the low 32 bits, so
	 * 2147483648L would be sent as -2147483648.
	 */
	public boolean enviarMensajeValidarUsuario(int numMensaje,
			long idUsuario, String codigo) {
		boolean correcto=false;
		try{
			PdaSrvActivarUsuario mensajeSR = new  PdaSrvActivarUsuario((int) idUsuario, codigo);
			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);
			// Skips the send when the socket never connected; SendData is then not called and the
			// method returns false without logging.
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
	 * Null-safe check used by the receive methods. java.net.Socket keeps reporting isConnected as
	 * true after it is closed, so a socket closed by the timer task still passes this check and
	 * the following read is what fails.
	 */
	public boolean estaConectado(){
		if (server != null)
			return server.isConnected();
		return false;
	}
	
	public boolean desconectarConServidor(){
		boolean desconectado=true;
		// No socket was ever created, so there is nothing to close and false is returned.
		if(server==null)
			return false;
		else  if(!server.isConnected())
			return desconectado;
		try{
			Log.d("SPOTLINKER", "desconexion normal" );
			// Input and output are shut down before close so that the peer sees an orderly end of
			// stream; an exception at any of these steps makes the result false.
			server.shutdownInput();
			server.shutdownOutput();
			server.close();
		}catch(Exception ex){
			Log.v("SPOTLINKER", "Excepcion al desconectar con el servidor: ", ex);
			desconectado=false;
		}finally{
			try{
				// Closing again in finally makes sure the socket ends up closed even when a
				// shutdown call threw; closing an already closed socket has no effect.
				server.close();
			}catch(Exception ex){
				Log.v("SPOTLINKER", "Excepcion al desconectar con el servidor: ", ex);
			}
		}
		return desconectado;
	}
	
	/**
	 * Reads one frame holding a single integer. Returns -1 when not connected, when no frame
	 * arrives, when decoding fails or on an exception, so a value of -1 sent by the server cannot
	 * be told apart from a failure.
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
	
	/**
	 * Asks for the server addresses to use, sending the user id cast to int; the reply is read
	 * with recibirDatosIPsServidores on the same instance.
	 */
	public boolean enviarMensajeConsultarIPsServidores(int numMensaje,
			long idUsuario){
		boolean correcto=false;
		try{
			PdaSrvConsultarIPsServidores mDamePerfil=new PdaSrvConsultarIPsServidores((int) idUsuario);
			byte[] mensajeASN=mDamePerfil.encodeConNumeroDeMensaje(numMensaje);
			// A send failure is logged here, while a socket that never connected makes the method
			// return false silently.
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

	/**
	 * Reads the reply to enviarMensajeConsultarIPsServidores. The decoded object is returned
	 * whenever a frame arrived, without consulting decode's boolean result; null only means no
	 * connection, no frame or an exception.
	 */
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
	
	/**
	 * Sends the registration fields in the order the message constructor expects: nombre,
	 * apellidos, alias, email, foto, pass. The reply is read separately by the caller.
	 */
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
	 * Reads a single-integer frame as a device id, widening it to long; -1 stands for no
	 * connection, no frame, failed decoding or an exception, so it cannot be a real id.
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
	
	/**
	 * Registers a device for a user; the user id already arrives as an int, so no cast is applied
	 * here, unlike the methods taking long ids.
	 */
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
	 * Builds a Sala from one decoded frame; esDePago becomes true only when the wire value is
	 * exactly 1, so 0 or any other value gives false. Returns null if the connection, the frame or
	 * the decoding fails.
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
	
	/**
	 * Wraps an integer in a single-number message and sends it. There is no isConnected check
	 * here, so SendData alone decides: with no open connection its write fails and false is
	 * returned.
	 */
	public boolean enviarMensajeConNumero(int numeroAEnviar, int numMensaje) {
		boolean correcto = false;
		try{
			MensajeConEntero mens=new MensajeConEntero(numeroAEnviar);
			byte[] mensajeASNconNum = mens.encodeConNumeroDeMensaje(numMensaje);
			correcto=SendData(server,mensajeASNconNum);
		}catch(Exception e){
			Log.v("SPOTLINKER", "Excepcion, No se ha podido enviar el mensaje con el Numero", e);
		}
		return correcto;
	}
	
	/**
	 * Reports one visible Wi-Fi identifier, macWifi, for the user; unlike most request methods, a
	 * failed SendData is not logged.
	 */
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
	
	/**
	 * Coordinates are passed as ints, longitude before latitude, matching the order the message
	 * constructor takes.
	 */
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
	
	/**
	 * Reads one room-in-radius frame into a SalaRadio; null covers no connection, no frame, a
	 * failed decode and any exception.
	 */
	public SalaRadio recibirMensajeSalaRadio(int numMensaje) {
		SalaRadio sala = null;
		try {
			if (estaConectado()) {
				byte[] datos = ReceiveData(server);
				if (datos != null) {
					SrvPdaSalaEnRadio m = new SrvPdaSalaEnRadio();
					boolean correcto = m.decode(datos);
					if (correcto) {
						// tiempoVisible is multiplied by 60000L, turning a count of minutes into
						// milliseconds: 15 becomes 900000. Using a long factor keeps large values
						// from overflowing int, and as in recibirMensajeSala, esDePago is true
						// only for the value 1.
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
	
	/**
	 * Requests the details of a room; the user id is cast to int and estaDisponible travels with
	 * the request unchanged.
	 */
	public boolean enviarMensajePeticionDatosSala(int numMensaje, int idSala,
			long idUsuario, boolean estaDisponible) {
		boolean correcto=false;
		try{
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
	 * Unlike several other readers, this one returns null when decode reports failure, so a
	 * non-null result is always a decoded SrvPdaDatosSala.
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
	
	/**
	 * Sends a test request whose type code tipoPrueba is passed through unchanged; any reply is
	 * read by the caller.
	 */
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
	
	/**
	 * The search mode is fixed to BUSQUEDA_CON_NUM_USUARIOS, so callers cannot choose another mode
	 * through this method; radio and the coordinates are sent as given.
	 */
	public boolean enviarMensajeBuscarSalasEnRadio(int numMensaje,
			int idUsuarioBD, int longitud, int latitud, int radio) {
		boolean correcto=false;
		try{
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
	
	
	
	/**
	 * Creates a room from separate date and time values: fechaIni and fechaFin travel apart from
	 * horaIni and horaFin, and nothing here combines them before encoding.
	 */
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




    /**
     * Takes the same arguments in the same order as enviarMensajeAltaDeSala2 but encodes them with
     * PdaSrvAltaDeSalaDePago instead.
     */
    public boolean enviarMensajeAltaDeSalaDePago(int numMensaje, int idCliente, String nombreSala, Date fechaIni, Date fechaFin,
                                                 Date horaIni, Date horaFin, boolean esDePago, String foto,
                                                 String descripcion,String  descripcionLarga,  int estilo, String mac, int longitud, int latitud) {
        boolean correcto = false;
        try {
            PdaSrvAltaDeSalaDePago menAltaSala = new PdaSrvAltaDeSalaDePago(idCliente,   nombreSala,   fechaIni,   fechaFin,   horaIni,   horaFin,   esDePago,   foto,   descripcion,descripcionLarga, estilo, mac,  longitud,  latitud);
            byte[] mensajeASN = menAltaSala.encodeConNumeroDeMensaje(numMensaje);
            if (server.isConnected()) {
                if (SendData(server, mensajeASN)) {
                    correcto = true;
                } else
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje enviarMensajeAltaDeSalaDePago" );
            }

        } catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en enviarMensajeAltaDeSalaDePago: ", ex);
        }
        return correcto;
    }

    /**
     * The message expects its arguments in this order: room id, mac, longitud, latitud, and last
     * the client id cast to int.
     */
    public boolean enviarMensajeAnadirSalaAWifi2(int numMensaje, int idSala, String mac, int longitud, int latitud, long idCliente) {
        boolean correcto = false;
        try {
            PdaSrvAnadirSalaAWifi2 menAnadirSala = new PdaSrvAnadirSalaAWifi2 (idSala, mac,   longitud,   latitud, (int)idCliente);
            byte[] mensajeASN = menAnadirSala.encodeConNumeroDeMensaje(numMensaje);
            if (server.isConnected()) {
                if (SendData(server, mensajeASN)) {
                    correcto = true;
                } else
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje enviarMensajeAnadirSalaAWifi2" );
            }

        } catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en enviarMensajeAnadirSalaAWifi2: ", ex);
        }
        return correcto;
    }

    /**
     * Posts a comment to a room together with flags for anonymity, whether it was sent from inside
     * the room and whether it is public, plus the fotoComentario string.
     */
    public boolean enviarMensajeSubirComentariosASala(int numMensaje, int idSala, int idUsuario, String comentario,
                                            boolean esAnonimo, boolean bDesdeSala, String fotoComentario, boolean esPublico)
    {
        boolean  correcto = false;
        try
        {

            PdaSrvAnadirComentarioSala mensajeSR = new PdaSrvAnadirComentarioSala( idSala,  idUsuario,  comentario,
                    esAnonimo, bDesdeSala, fotoComentario,  esPublico);
            byte [] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);
            if (server.isConnected())
            {
                if (SendData(server, mensajeASN) )
                {
                    correcto = true;

                }else
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje enviarMensajeComentariosDeSala" );
            }

        }
        catch(Exception ex)
        {
            Log.v("SPOTLINKER", "Excepcion, excepcion en enviarMensajeComentariosDeSala: ", ex );
        }
        return correcto;
    }

    /**
     * Reads one comment frame and converts its separate date and time into epoch milliseconds for
     * the Comentario model; returns null on any failure.
     */
    public Comentario recibirMensajeComentario( int numMensaje)
    {
        Comentario com = null;
        try {
            if ( estaConectado()) {
                byte [] datos = ReceiveData(server);

                if (datos != null) {
                    SrvPdaComentario m= new SrvPdaComentario();

                    boolean correcto = m.decode(datos);
                    if (correcto) {


                        Date fechaConHora = Conversiones.anadirHoraAFecha(m.getFecha(), m.getHora());
                        // anadirHoraAFecha has merged the date and time fields; the year is now
                        // moved back by 1900 before getTime. For a Date whose getYear() returns
                        // 2025, meaning calendar year 3925, setYear(125) yields calendar year
                        // 2025.
                        fechaConHora.setYear(fechaConHora.getYear()-1900);
                        com = new Comentario(m.getUsuario(),m.getComentario(), fechaConHora.getTime(),
                                m.getEsAnonimo(),m.getIdComentario(), m.getFotoUsuario(),
                                m.getDesdeSala(),m.getFotoComentario(),m.getNombreYApellidos());
                    }
                }
            }


        }
        catch(Exception ex)
        {
            Log.v("SPOTLINKER", "Excepcion al recibir el comentario ", ex );
        }
        return com;
    }

    /**
     * Requests a room's comments from a given date and time; the last-query id and the
     * last-deleted code are fixed at 0, whereas enviarMensajeDameComentariosDeSala takes both from
     * its caller.
     */
    public boolean enviarMensajeDameComentariosDeSala1(int numMensaje, int idSala, int idUsuario, Date fecha, Date hora) {
        boolean correcto = false;
        try {

            PdaSrvDameComentariosDeSala mensajeSR = new PdaSrvDameComentariosDeSala(idSala, idUsuario, fecha,hora, 0,0);
            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);
            if (server.isConnected()) {
                if (SendData(server, mensajeASN)) {
                    correcto = true;

                } else
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje enviarMensajeDameComentariosDeSala");
            }

        } catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en enviarMensajeDameComentariosDeSala: ", ex);
        }
        return correcto;
    }

    public boolean enviarMensajeCrearPerfilPublico(int numMensaje, long idUsuario, String pass, String textoLibre,int rangoEdad,String aficiones,
                                         int sexo,int pais,int estadoCivil, int nivEstudios,int nivIngresos,int profesion, String idiomas,int numHijos, int religion,int horoscopo,
                                         int fumador, String tipoMusica, String tipoCine, String usuTw, Date fNacimiento) {
        boolean correcto = false;
        try {

            // The user id is cast to int before encoding; the remaining values go into
            // PdaSrvAnadirPerfilPublico in the constructor's own order.
            PdaSrvAnadirPerfilPublico mensajeSR = new PdaSrvAnadirPerfilPublico((int)idUsuario, pass, textoLibre,rangoEdad,aficiones,
                    sexo,pais,estadoCivil, nivEstudios,nivIngresos,profesion,idiomas,numHijos,horoscopo,
                    fumador, tipoMusica, tipoCine,usuTw, fNacimiento);
            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);
            if (server.isConnected()) {
                if (SendData(server, mensajeASN)) {
                    correcto = true;

                } else
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje PdaSrvAnadirPerfilPublico");
            }

        } catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en PdaSrvAnadirPerfilPublico: ", ex);
        }
        return correcto;
    }


    /**
     * Queries another user's profile by alias, sending profile type 1 and the fixed string "1";
     * enviarMensajeConsultarPerfilProfesional sends 2 and enviarMensajeConsultarPerfilVisible
     * sends 0 in that same position.
     */
    public boolean enviarMensajeConsultarPerfilPublico(int numMensaje, long idUsuarioPet, String aliasAConsultar) {
        boolean correcto = false;
        try {

            PdaSrvDameDatosPerfil mDamePerfil = new PdaSrvDameDatosPerfil(aliasAConsultar,(int)idUsuarioPet,1,"1");
            byte[] mensajeASN = mDamePerfil.encodeConNumeroDeMensaje(numMensaje);
            if (server.isConnected()) {
                if (SendData(server, mensajeASN)) {
                    correcto = true;

                } else
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje PdaSrvDameDatosPerfil");
            }

        } catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en PdaSrvDameDatosPerfil: ", ex);
        }
        return correcto;
    }

    /**
     * Same request as enviarMensajeConsultarPerfilPublico apart from the profile type argument,
     * which is 2 here.
     */
    public boolean enviarMensajeConsultarPerfilProfesional(int numMensaje, long idUsuarioPet, String aliasAConsultar) {
        boolean correcto = false;
        try {

            PdaSrvDameDatosPerfil mDamePerfil = new PdaSrvDameDatosPerfil(aliasAConsultar,(int)idUsuarioPet,2,"1");
            byte[] mensajeASN = mDamePerfil.encodeConNumeroDeMensaje(numMensaje);
            if (server.isConnected()) {
                if (SendData(server, mensajeASN)) {
                    correcto = true;

                } else
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje PdaSrvDameDatosPerfil");
            }

        } catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en PdaSrvDameDatosPerfil: ", ex);
        }
        return correcto;
    }


    /**
     * Reads a public-profile frame; the object is returned once bytes arrived, whatever decode
     * reports, and null only when nothing could be read.
     */
    public SrvPdaPerfilPublico recibirDatosPerfilPublico(int numMensaje) {
        SrvPdaPerfilPublico datosUsuario = null;
        try {
            if (estaConectado()) {
                byte[] datos = ReceiveData(server);

                if (datos != null) {
                    datosUsuario = new SrvPdaPerfilPublico();
                    datosUsuario.decode(datos);
                }
            }
        } catch (Exception e) {
            Log.v("SPOTLINKER","Excepcion en recibirDatosPerfilPublico ", e);
        }
        return datosUsuario;
    }
    /**
     * Asks the server to start password recovery for an e-mail address, tagging the request with
     * ApplicationState.CLON and a language chosen from the device locale.
     */
    public boolean enviarMensajeRecuperacionPass(int numMensaje, String correo) {
        boolean correcto = false;
        try {
            int idioma = Enumerados.Idiomas.INGLES.valor;
            // getDisplayLanguage names the default locale's language in that same language, so
            // only a Spanish default locale produces "español" and selects ESPANOL; any other,
            // such as an English or Catalan locale, keeps INGLES.
            if (Locale.getDefault().getDisplayLanguage().equals("español")) {
                idioma = Enumerados.Idiomas.ESPANOL.valor;
            }
            PdaSrvRecuperarPass m = new PdaSrvRecuperarPass(correo, ApplicationState.CLON, idioma);
            byte[] mensajeASN = m.encodeConNumeroDeMensaje(numMensaje);
            if (server.isConnected()) {
                if (SendData(server, mensajeASN)) {
                    correcto = true;

                } else
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje enviarMensajeRecuperacionPass");
            }

        } catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en enviarMensajeRecuperacionPass: ", ex);
        }
        return correcto;
    }
    /**
     * Sets a new password for alias using codRecuperacion; the language is chosen from the locale
     * as in enviarMensajeRecuperacionPass, and CLON is sent as well.
     */
    public boolean enviarMensajeModificarPass(int numMensaje, String alias, String nuevoPass, String codRecuperacion) {
        boolean correcto = false;
        try {
            int idioma = Enumerados.Idiomas.INGLES.valor;
            if (Locale.getDefault().getDisplayLanguage().equals("español")) {
                idioma = Enumerados.Idiomas.ESPANOL.valor;
            }
            PdaSrvModificarPass m = new PdaSrvModificarPass(alias, nuevoPass, codRecuperacion, ApplicationState.CLON, idioma);
            byte[] mensajeASN = m.encodeConNumeroDeMensaje(numMensaje);
            if (server.isConnected()) {
                if (SendData(server, mensajeASN)) {
                    correcto = true;

                } else
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje enviarMensajeModificarPass");
            }

        } catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en enviarMensajeModificarPass: ", ex);
        }
        return correcto;
    }

    /**
     * Checks a user's alias and password, also sending VERSION_APP as text, a system tag and CLON.
     * The tag joins "android-" with the release string, so a device reporting release 13 sends
     * "android-13".
     */
    public boolean enviarMensajeComprobarPassUsuario(int numMensaje, String pAlias, String pPass) {
        boolean correcto = false;
        try {

            String s =Build.VERSION.RELEASE;
            PdaSrvComprobarPassUsuario mensajeSR = new PdaSrvComprobarPassUsuario(pAlias, pPass,
                    String.valueOf(ApplicationState.VERSION_APP),"android-"+s,ApplicationState.CLON);
            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);
            if (server.isConnected()) {
                if (SendData(server, mensajeASN)) {
                    correcto = true;

                } else
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje enviarMensajeComprobarPassUsuario");
            }

        } catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en enviarMensajeComprobarPassUsuario: ", ex);
            return  correcto;
        }

        return correcto;
    }

    /**
     * Modifies the public profile using the same field layout as its creation, but encoded with
     * PdaSrvModificarPerfilPublico.
     */
    public boolean enviarMensajeModificarPerfilPublico(int numMensaje, long idUsuario, String pass, String textoLibre,int rangoEdad,String aficiones,
                                             int sexo,int pais,int estadoCivil, int nivEstudios,int nivIngresos,int profesion, String idiomas,int numHijos, int religion, int horoscopo,
                                             int fumador, String tipoMusica, String tipoCine, String usuTw, Date fNacimiento  ) {
        boolean correcto = false;
        try {
            PdaSrvModificarPerfilPublico mensajeSR = new PdaSrvModificarPerfilPublico((int)idUsuario, pass, textoLibre,rangoEdad,aficiones,
                    sexo,pais,estadoCivil, nivEstudios,nivIngresos,profesion,idiomas,numHijos,horoscopo,
                    fumador, tipoMusica, tipoCine,usuTw, fNacimiento);
            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);
            if (server.isConnected()) {
                if (SendData(server, mensajeASN)) {
                    correcto = true;

                } else
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje PdaSrvModificarPerfilPublico");
            }

        } catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en PdaSrvModificarPerfilPublico: ", ex);
        }
        return correcto;
    }

    /**
     * Requests a user's data by alias along with the caller's id cast to int; on exception only a
     * message is logged, without the exception itself.
     */
    public boolean enviarMensajeDameDatosDeUsuario( int numMensaje, String pAlias,long idUsuario)
    {
        boolean correcto = false;
        try {
            PdaSrvDameDatosUsuario mensajeSR = new PdaSrvDameDatosUsuario(pAlias,(int)idUsuario);
            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);
            if (server.isConnected()) {
                if (SendData(server, mensajeASN)) {
                    correcto = true;

                } else
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje enviarMensajeDameDatosDeUsuario" );
            }

        } catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en enviarMensajeDameDatosDeUsuario: ");
        }
        return  correcto;
    }

    /**
     * Reads the reply to enviarMensajeDameDatosDeUsuario; the decoded object is returned whenever
     * a frame arrived, and null otherwise.
     */
    public SrvPdaDatosUsuario recibirDatosUsuario(int numMensaje) {
        SrvPdaDatosUsuario datosUsuario = null;
        try {
            if (estaConectado()) {
                byte[] datos = ReceiveData(server);

                if (datos != null) {
                    datosUsuario = new SrvPdaDatosUsuario();
                    datosUsuario.decode(datos);
                }
            }
        } catch (Exception e) {
            Log.v("SPOTLINKER","Excepcion en recibirDatosUsuario ", e);
        }
        return datosUsuario;
    }

    /**
     * Registers a user and a device in one request, adding CLON, VERSION_APP and a locale-based
     * language. The method receives latitud before longitud, but the constructor is given longitud
     * first.
     */
    public boolean enviarMensajeRegistrarUsuarioYDispositivo(int numMensaje, String nombre, String apellidos,
                                                             String alias, String email, String foto, String pass, String imei,
                                                             String marca, String modelo, int sexo, Date fNacimiento, int latitud, int longitud)
    {
        boolean correcto = false;
        try {

            int idioma = Enumerados.Idiomas.INGLES.valor;
            String id= Locale.getDefault().getDisplayLanguage();
            if (id.equals("español")) {
                idioma = Enumerados.Idiomas.ESPANOL.valor;
            }
            PdaSrvAltaUsuarioYDispositivo mensajeSR = new PdaSrvAltaUsuarioYDispositivo( nombre,  apellidos,  alias,
                     email,  foto,  pass,  imei,  marca,  modelo,    ApplicationState.CLON,
            ApplicationState.VERSION_APP, sexo,  fNacimiento,  longitud,  latitud, idioma);
            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);
            if (server.isConnected()) {
                if (SendData(server, mensajeASN)) {
                    correcto = true;

                } else
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje PdaSrvAltaUsuarioYDispositivo");
            }

        } catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en PdaSrvAltaUsuarioYDispositivo: ", ex);
        }
        return  correcto;

    }

    /**
     * Updates the account fields; mostrarNomre and perfilvisible are sent as given, and the user
     * id is already an int.
     */
    public boolean enviarMensajeModificarDatosUsuario(int numMensaje, int idUsuario, String nombre, String apellidos,
                                                      String foto, String pass, boolean mostrarNomre,int perfilvisible) {
        boolean correcto = false;
        try {
            PdaSrvModificarDatosUsuario m = new PdaSrvModificarDatosUsuario(idUsuario, nombre,
                    apellidos, foto, pass, mostrarNomre, perfilvisible);
            byte[] mensajeASN = m.encodeConNumeroDeMensaje(numMensaje);
            if (server.isConnected()) {
                if (SendData(server, mensajeASN)) {
                    correcto = true;

                } else
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje PdaSrvModificarDatosUsuario");
            }

        } catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en PdaSrvModificarDatosUsuario: ", ex);
        }
        return  correcto;
    }

    /**
     * idUsuario is a boxed Long, so intValue unboxes it; a null id throws inside the try and the
     * method returns false.
     */
    public boolean enviarMensajeDameDatosPropiosDePerfil(int numMensaje, Long idUsuario, String pass, int tipoPerfil ){

        boolean correcto = false;
        try {

            PdaSrvDameDatosPropiosDePerfil mensajeSR = new PdaSrvDameDatosPropiosDePerfil(idUsuario.intValue(),pass,tipoPerfil);
            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);
            if (server.isConnected()) {
                if (SendData(server, mensajeASN)) {
                    correcto = true;

                } else
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje PdaSrvDameDatosPropiosDePerfil");
            }

        } catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en PdaSrvDameDatosPropiosDePerfil: ", ex);
        }
        return correcto;
    }

    /**
     * Reads a professional-profile frame; like the other profile readers it returns the object
     * without checking decode's result.
     */
    public SrvPdaPerfilProfesional recibirDatosPerfilProfesional(int numMensaje)
    {
        SrvPdaPerfilProfesional datosUsuario = null;
        try
        {
            if ( estaConectado())
            {
                byte [] datos = ReceiveData(server);

                if (datos != null)
                {datosUsuario = new SrvPdaPerfilProfesional();
                    datosUsuario.decode(datos);}
            }
        }
        catch(Exception e)
        {
            Log.v("SPOTLINKER", "Excepcion en recibirDatosPerfilProfesional ", e);
        }
        return datosUsuario;
    }

    /**
     * The user id comes from ApplicationState.usuario rather than from a parameter; if no user
     * object is set, the resulting exception is caught and false returned.
     */
    public boolean enviarMensajeConsultarUltimasSalasCreadas(int numMensaje, String imei) {
        boolean correcto = false;
        try {
            PdaSrvDameUltimasSalasCreadas mensajeSR = new PdaSrvDameUltimasSalasCreadas(imei,ApplicationState.usuario.idUsuario.intValue());
            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);
            if (server.isConnected()) {
                if (SendData(server, mensajeASN)) {
                    correcto = true;

                } else
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje enviarMensajeConsultarUltimasSalasCreadas");
            }

        } catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en enviarMensajeConsultarUltimasSalasCreadas: ", ex);
        }
        return correcto;
    }

    /**
     * Overload without a religion argument; it builds the same PdaSrvAnadirPerfilPublico message
     * from the same values as the overload above.
     */
    public boolean enviarMensajeCrearPerfilPublico(int numMensaje, long idUsuario, String pass, String textoLibre,int rangoEdad,String aficiones,
                                         int sexo,int pais,int estadoCivil, int nivEstudios,int nivIngresos,int profesion, String idiomas,int numHijos, int horoscopo,
                                         int fumador, String tipoMusica, String tipoCine, String usuTw, Date fNacimiento) {
        boolean correcto = false;
        try {

            PdaSrvAnadirPerfilPublico mensajeSR = new PdaSrvAnadirPerfilPublico((int)idUsuario, pass, textoLibre,rangoEdad,aficiones,
                    sexo,pais,estadoCivil, nivEstudios,nivIngresos,profesion,idiomas,numHijos,horoscopo,
                    fumador, tipoMusica, tipoCine,usuTw, fNacimiento);
            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);
            if (server.isConnected()) {
                if (SendData(server, mensajeASN)) {
                    correcto = true;

                } else
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje PdaSrvAnadirPerfilPublico");
            }

        } catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en PdaSrvAnadirPerfilPublico: ", ex);
        }
        return correcto;
    }



    /**
     * Updates the professional profile; every text field is forwarded in the same order as in
     * enviarMensajeCrearPerfilProfesional below.
     */
    public boolean enviarMensajeModificarPerfilProfesional(int numMensaje, long idUsuario, String pass, String empresa, String sector, String puestoActual, String estudios,
                                                     String puestosAnteriores, String webs, String zona, String textoLibre, String enlaceLinkedin, String usuTw) {
        boolean correcto = false;
        try {

            PdaSrvModificarPerfilProfesional mensajeSR = new PdaSrvModificarPerfilProfesional((int) idUsuario, pass, empresa, sector, puestoActual, estudios,
                    puestosAnteriores, webs, zona, textoLibre, enlaceLinkedin, usuTw);

            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

            if (server.isConnected()) {
                if (SendData(server, mensajeASN)) {
                    correcto = true;
                } else {
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje enviarMensajeModificarPerfilProfesional");
                }
            }
        } catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en enviarMensajeModificarPerfilProfesional: ", ex);
        }
        return correcto;
    }

    /**
     * Creates the professional profile, mirroring enviarMensajeModificarPerfilProfesional but
     * encoded with PdaSrvAnadirPerfilProfesional.
     */
    public boolean enviarMensajeCrearPerfilProfesional(int numMensaje, long idUsuario, String pass, String empresa, String sector, String puestoActual, String estudios,
                                                     String puestosAnteriores, String webs, String zona, String textoLibre, String enlaceLinkedin, String usuTw) {
        boolean correcto = false;
        try {
            PdaSrvAnadirPerfilProfesional mensajeSR = new PdaSrvAnadirPerfilProfesional((int) idUsuario, pass, empresa, sector, puestoActual, estudios,
                    puestosAnteriores, webs, zona, textoLibre, enlaceLinkedin, usuTw);


            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

            if (server.isConnected()) {
                if (SendData(server, mensajeASN)) {
                    correcto = true;
                } else {
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje enviarMensajeCrearPerfilProfesional");
                }
            }
        } catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en enviarMensajeCrearPerfilProfesional: ", ex);
        }
        return correcto;
    }

    /**
     * Updates the private profile fields telefono and textoLibre, authenticated with the user's
     * id, cast to int, and pass.
     */
    public boolean enviarMensajeModificarPerfilPrivado(int numMensaje, long idUsuario, String pass, String telefono, String textoLibre) {
        boolean correcto = false;
        try {
            PdaSrvModificarPerfilPrivado mensajeSR = new PdaSrvModificarPerfilPrivado((int) idUsuario, pass, telefono, textoLibre);

            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

            if (server.isConnected()) {
                if (SendData(server, mensajeASN)) {
                    correcto = true;
                } else {
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje enviarMensajeModificarPerfilPrivado");
                }
            }
        } catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en enviarMensajeModificarPerfilPrivado: ", ex);
        }
        return correcto;
    }

    /**
     * Creates the private profile from the same fields as the modify request above, through
     * PdaSrvAnadirPerfilPrivado.
     */
    public boolean enviarMensajeCrearPerfilPrivado(int numMensaje, long idUsuario, String pass, String telefono, String textoLibre) {
        boolean correcto = false;
        try {
            PdaSrvAnadirPerfilPrivado mensajeSR = new PdaSrvAnadirPerfilPrivado((int) idUsuario, pass, telefono, textoLibre);

            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

            if (server.isConnected()) {
                if (SendData(server, mensajeASN)) {
                    correcto = true;
                } else {
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje enviarMensajeCrearPerfilPrivado");
                }
            }
        } catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en enviarMensajeCrearPerfilPrivado: ", ex);
        }
        return correcto;
    }

    /**
     * Reads a private-profile frame; null means no connection, no frame or an exception.
     */
    public SrvPdaPerfilPrivado recibirDatosPerfilPrivado(int numMensaje) {
        SrvPdaPerfilPrivado datosUsuario = null;
        try {
            if (estaConectado()) {
                byte[] datos = ReceiveData(server);
                if (datos != null) {
                    datosUsuario = new SrvPdaPerfilPrivado();
                    datosUsuario.decode(datos);
                }
            }
        } catch (Exception e) {
            Log.v("SPOTLINKER", "Excepcion en recibirDatosPerfilPublico ", e);
        }
        return datosUsuario;
    }

    /**
     * Profile query variant with type 0; see enviarMensajeConsultarPerfilPublico for the values
     * the other two variants send.
     */
    public boolean enviarMensajeConsultarPerfilVisible(int numMensaje, long idUsuarioPet, String aliasAConsultar) {

        boolean correcto = false;
        try {
            PdaSrvDameDatosPerfil mDamePerfil = new PdaSrvDameDatosPerfil(aliasAConsultar, (int) idUsuarioPet, 0, "1");

            byte[] mensajeASN = mDamePerfil.encodeConNumeroDeMensaje(numMensaje);

            if (server.isConnected()) {
                if (SendData(server, mensajeASN))
                    correcto = true;
                else
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje PdaSrvDameDatosPerfil");
            }
        }
        catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en PdaSrvDameDatosPerfil: ", ex);
        }
        return correcto;
    }

    /**
     * Changes which profile type is shown to others; pTipoPerfil is forwarded unchanged together
     * with the credentials.
     */
    public boolean enviarCambiarPerfilVisible(int numMensaje, long pIdUsuario, String pPass, int pTipoPerfil) {

        boolean correcto = false;
        try {
            PdaSrvCambiarPerfilVisible mensajeSR = new PdaSrvCambiarPerfilVisible((int) pIdUsuario, pPass, pTipoPerfil);

            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

            if (server.isConnected()) {
                if (SendData(server, mensajeASN)) {
                    correcto = true;
                } else {
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje enviarCambiarPerfilVisible");
                }
            }
        } catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en enviarCambiarPerfilVisible: ", ex);
        }
        return correcto;
    }

    /**
     * Requests room data in the form that carries HTML, sending the room password passSala along
     * with the room and user ids.
     */
    public boolean enviarMensajePeticionDatosSalaConHtml(int numMensaje, int idSala, long idUsuario, String passSala) {

        boolean correcto = false;
        try {
            PdaSrvDameDatosSalaHtml mensajeSR = new PdaSrvDameDatosSalaHtml(idSala, (int) idUsuario, passSala);

            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

            if (server.isConnected()) {
                if (SendData(server, mensajeASN))
                    correcto = true;
                else
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje enviarMensajePeticionDatosSalaConHtml");
            }
        }
        catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en enviarMensajePeticionDatosSalaConHtml: ", ex);
        }
        return correcto;
    }


    /**
     * Returns null when decode fails, so callers get either a decoded SrvPdaDatosSalaConHtml or
     * null.
     */
    public SrvPdaDatosSalaConHtml recibirMensajeDatosSalaConHtml() {
        SrvPdaDatosSalaConHtml mensaje = null;
        try {
            if (estaConectado()) {
                byte[] datos = ReceiveData(server);

                if (datos!= null) {
                    mensaje = new SrvPdaDatosSalaConHtml();
                    boolean correcto = mensaje.decode(datos);
                    if (correcto==false)
                        mensaje = null;
                }
            }
        }
        catch (Exception e){
            Log.v("SPOTLINKER", "Excepcion al recibir el numero: SrvPdaDatosSalaConHtml", e);
        }

        return mensaje;
    }

    /**
     * Registers through another application's identity, adding CLON, VERSION_APP, the locale-based
     * language and ApplicationState.usuario.tokenFb; if no user object is set, the exception is
     * caught and false returned.
     */
    public boolean enviarMensajeRegistrarUsuarioConAplicacion(int numMensaje, String nombre, String apellidos, String alias,
                                                              String email, String foto, String pass, String imei, String marca, String modelo,
                                                              int tipoAplicacion, String idOtraAplicacion, int sexo, Date fecha, int longitud,
                                                              int latitud) {

        boolean correcto = false;
        try {
            // ingles por defecto, espanol si el idioma del sistema lo es
            int idioma = Enumerados.Idiomas.INGLES.valor;
            String id = Locale.getDefault().getDisplayLanguage();
            if (id.equals("español")) idioma = Enumerados.Idiomas.ESPANOL.valor;

            PdaSrvAltaUsuarioConAplicacion mensajeSR = new PdaSrvAltaUsuarioConAplicacion(nombre, apellidos, alias, email, foto, pass, imei, marca, modelo, tipoAplicacion,
                    idOtraAplicacion, ApplicationState.CLON, ApplicationState.VERSION_APP, sexo, fecha, longitud, latitud, ApplicationState.usuario.tokenFb, idioma);

            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

            if (server.isConnected()) {
                if (SendData(server, mensajeASN))
                    correcto = true;
                else
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje PdaSrvAltaUsuarioConAplicacion");
            }
        }
        catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en PdaSrvAltaUsuarioConAplicacion: ", ex);
        }
        return correcto;
    }


    /**
     * Reads a frame carrying one string; null means any failure, including a decode that reported
     * false.
     */
    public String recibirMensajeConString(int numMensaje) {
        String strString = null;

        try {
            if (estaConectado()) {
                byte[] datos = ReceiveData(server);

                if (datos!= null) {
                    MensajeConString mensaje = new MensajeConString();
                    boolean correcto = mensaje.decode(datos);
                    if (correcto) strString = mensaje.getString();
                }
            }
        }
        catch (Exception e){
            Log.v("SPOTLINKER", "Excepcion al recibir el numero: recibirMensajeConString()", e);
        }

        return strString;
    }

    /**
     * Tells the server the user is leaving the application; only the id, cast to int, is sent.
     */
    public boolean enviarMensajeSalirDeAplicacion(int numMensaje, long idUsuario ) {

        boolean correcto = false;
        try {
            PdaSrvSalirDeAplicacion mensajeSR = new PdaSrvSalirDeAplicacion((int) idUsuario );

            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

            if (server.isConnected()) {
                if (SendData(server, mensajeASN)) {
                    correcto = true;
                } else {
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje enviarMensajeSalirDeAplicacion");
                }
            }
        } catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en enviarMensajeSalirDeAplicacion: ", ex);
        }
        return correcto;
    }

    /**
     * Reads the frame about profile parts left unfilled; the object is returned whenever bytes
     * arrived, regardless of what decode reports.
     */
    public SrvPdaInfoPerfilSinRellenar recibirInfoPerfilSinRellenar(int numMensaje) {
        SrvPdaInfoPerfilSinRellenar datosUsuario = null;
        try {
            if (estaConectado()) {
                byte[] datos = ReceiveData(server);
                if (datos != null) {
                    datosUsuario = new SrvPdaInfoPerfilSinRellenar();
                    datosUsuario.decode(datos);
                }
            }
        } catch (Exception e) {
            Log.v("SPOTLINKER", "No se ha encontrado conexion con el servidor {0}", e);
        }
        return datosUsuario;
    }


    public boolean enviarMensajeDameUsuariosQueHanSalidoDeSalaRecientemente(int numMensaje, long idUsuario, long idSala) {
        boolean correcto = false;
        try {
            // The constructor takes the room id before the user id, the reverse of this method's
            // parameter order; both are cast from long to int.
            PdaSrvDameUsuariosRecientesEnSala mensajeSR = new PdaSrvDameUsuariosRecientesEnSala((int)idSala, (int) idUsuario );

            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

            if (server.isConnected()) {
                if (SendData(server, mensajeASN))
                    correcto = true;
                else
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje PdaSrvDameUsuariosRecientesEnSala");
            }
        } catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en PdaSrvDameUsuariosRecientesEnSala: ", ex);
        }
        return correcto;
    }


    /**
     * Maps one decoded frame to UsuarioInfoLista with alias, foto, nombre, empresa and cargo; null
     * on any failure.
     */
    public UsuarioInfoLista recibirMensajeUsuarioInfoLista(int numMensaje) {
        UsuarioInfoLista usuarioInfo = null;

        try {
            if (estaConectado()) {
                byte[] datos = ReceiveData(server);

                if (datos!= null) {
                    SrvPdaUsuarioInfoLista m = new SrvPdaUsuarioInfoLista();
                    boolean correcto = m.decode(datos);
                    if (correcto) {
                        usuarioInfo= new UsuarioInfoLista(m.getAlias(), m.getFoto(), m.getNombre(), m.getEmpresa(), m.getCargo());
                    }
                }
            }
        }
        catch (Exception e){
            Log.v("SPOTLINKER", "Excepcion al recibir el usuario ", e);
        }

        return usuarioInfo;
    }

    /**
     * Sends a text to a group; the user, group and originating room ids are each cast from long to
     * int.
     */
    public boolean enviarMensajeEnviarMensajeAGrupo(int numMensaje, long pIdUsuario, String pPass, long pIdGrupo, String pTexto, long pIdSalaDesdeLaQueSeEnvia) {
        boolean correcto = false;

        try {
            PdaSrvEnviarMensajeAGrupo mensajeSR = new PdaSrvEnviarMensajeAGrupo((int)pIdUsuario, pPass, (int)pIdGrupo, pTexto, (int)pIdSalaDesdeLaQueSeEnvia );
            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

            if (server.isConnected()) {
                if (SendData(server, mensajeASN))
                    correcto = true;
                else
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje PdaSrvEnviarMensajeAGrupo");
            }
        }
        catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en PdaSrvEnviarMensajeAGrupo: ", ex);
        }

        return correcto;
    }

    /**
     * Requests a group's messages, passing the lower and then the upper message-id bound, both
     * cast to int.
     */
    public boolean enviarMensajeDameMensajesDeGrupo(int numMensaje, long pIdUsuario, String pPass, long pIdGrupo, long pIdMensajeCotaMinima, long pIdMensajeCotaMaxima) {
        boolean correcto = false;

        try {
            PdaSrvDameMensajesDeGrupo mensajeSR = new PdaSrvDameMensajesDeGrupo((int)pIdUsuario, pPass, (int)pIdGrupo, (int)pIdMensajeCotaMinima,(int) pIdMensajeCotaMaxima );
            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

            if (server.isConnected()) {
                if (SendData(server, mensajeASN))
                    correcto = true;
                else
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje PdaSrvDameMensajesDeGrupo");
            }
        }
        catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en PdaSrvDameMensajesDeGrupo: ", ex);
        }

        return correcto;
    }

    /**
     * Maps a decoded group-message frame to MensajeDeGrupo; null on any failure.
     */
    public MensajeDeGrupo recibirMensajeDeGrupo(int numMensaje) {
        MensajeDeGrupo mensaje = null;

        try {
            if (estaConectado()) {
                byte[] datos = ReceiveData(server);

                if (datos!= null) {
                    SrvPdaMensajeDeGrupo m = new SrvPdaMensajeDeGrupo();
                    boolean correcto = m.decode(datos);
                    if (correcto) {
                        mensaje = new MensajeDeGrupo(m.getIdMensaje(),
                                m.getEsEmisor(),
                                m.getFecha(),
                                m.getTexto(),
                                m.getEstado(),
                                m.getIdSala(),
                                m.getNombreSala()
                        );
                    }
                }
            }
        }
        catch (Exception e){
            Log.v("SPOTLINKER", "Excepcion al recibir el mensaje ", e);
        }

        return mensaje;
    }

    /**
     * Creates a two-member group with the user named by pAliasDelOtroUsuario, authenticated with
     * the caller's id and password.
     */
    public boolean enviarMensajeCrearNuevoGrupoDe2(int numMensaje, long pIdUsuario,  String pPass, String pAliasDelOtroUsuario) {
        boolean correcto = false;

        try {
            PdaSrvCrearNuevoGrupoDe2 mensajeSR = new PdaSrvCrearNuevoGrupoDe2((int)pIdUsuario, pPass, pAliasDelOtroUsuario );
            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

            if (server.isConnected()) {
                if (SendData(server, mensajeASN))
                    correcto = true;
                else
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje PdaSrvCrearNuevoGrupoDe2");
            }
        }
        catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en PdaSrvCrearNuevoGrupoDe2: ", ex);
        }

        return correcto;
    }

    /**
     * Builds a GrupoUsuarios from the frame and fills two values the frame does not carry: a
     * constant 0 and the current user's id from ApplicationState.usuario. If no user is set, the
     * exception leaves the result null.
     */
    public GrupoUsuarios recibirGrupoUsuarios(int numMensaje) {
        GrupoUsuarios grupo = null;

        try {
            if (estaConectado()) {
                byte[] datos = ReceiveData(server);

                if (datos!= null) {
                    SrvPdaGrupoDeUsuario m = new SrvPdaGrupoDeUsuario();
                    boolean correcto = m.decode(datos);
                    if (correcto) {
                        grupo = new GrupoUsuarios(m.getIdGrupo(),
                                m.getIdUltimoMensaje(),
                                m.getNombreGrupo(),
                                m.getFotoDeGrupo(),
                                m.getFechaUltimoMensaje(),
                                m.getTextoUltimoMensaje(),
                                0,
                                ApplicationState.usuario.idUsuario.intValue(),
                                m.getGrupoSilenciado(),
                                m.getIdUltimoMensajeLeido()
                                );
                    }
                }
            }
        }
        catch (Exception e){
            Log.v("SPOTLINKER", "Excepcion al recibir el mensaje ", e);
        }

        return grupo;

    }

    /**
     * Requests the user's groups, passing pIdUltimoMensaje cast to int.
     */
    public boolean enviarMensajeDameGruposDelUsuario(int numMensaje, long pIdUsuario, String pPass, long pIdUltimoMensaje) {
        boolean correcto = false;

        try {
            PdaSrvDameGruposDeUsuario mensajeSR = new PdaSrvDameGruposDeUsuario((int)pIdUsuario, pPass, (int)pIdUltimoMensaje );
            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

            if (server.isConnected()) {
                if (SendData(server, mensajeASN))
                    correcto = true;
                else
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje PdaSrvDameGruposDeUsuario");
            }
        }
        catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en PdaSrvDameGruposDeUsuario: ", ex);
        }

        return correcto;

    }

    /**
     * Overload taking a boxed Long id and 19 arguments; the last two card fields are sent as empty
     * strings, while the 21-argument overload further down fills them.
     */
    public boolean enviarMensajeCrearTarjeta(int pNumMensaje, Long pIdUsuario, String pPass, String pNombreTarjeta,
                                             int pTipoTarjeta, String pNombre, String pApellidos, String pEmpresa,
                                             String pDepartamento, String pPuesto, String pTelTrabajo, String pTelParticular,
                                             String pFaxTrabajo, String pTelMovil, String pDirTrabajo, String pDirParticular,
                                             String pProfesion, String pWeb, String pCorreo) {

        boolean correcto = false;
        try {
            PdaSrvCrearTarjeta mensajeSR = new PdaSrvCrearTarjeta(pIdUsuario.intValue(), pPass, pNombreTarjeta, pTipoTarjeta,
                    pNombre, pApellidos, pEmpresa, pDepartamento, pPuesto, pTelTrabajo, pTelParticular, pFaxTrabajo,
                    pTelMovil, pDirTrabajo, pDirParticular, pProfesion, pWeb, pCorreo, "", "");

            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(pNumMensaje);

            if (server.isConnected()) {
                if (SendData(server, mensajeASN))
                    correcto = true;
                else
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje PdaSrvCrearTarjeta");
            }
        }
        catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en PdaSrvCrearTarjeta: ", ex);
        }

        return correcto;
    }



	/**
	 * List type 1 asks for cards received; enviarMensajeDameTarjetasDelUsuario sends 2 instead,
	 * with the same remaining fields.
	 */
	public boolean enviarMensajeDameTarjetasRecibidas(int numMensaje, long pIdUsuario, String pPass, long pUltimoIdTarjeta) {

		boolean correcto = false;

		try {

			PdaSrvDameListaDeTarjetas mensajeSR;

			mensajeSR = new PdaSrvDameListaDeTarjetas(1, (int) pIdUsuario, pPass, (int) pUltimoIdTarjeta);

			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

			if (server.isConnected()) {
				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
				else {
					Log.v("APP_TRAZA", "ERROR, no se ha podido enviar el mensaje PdaSrvDameListaDeTarjetas recibidas");
				}
			}
		}
		catch (Exception ex) {
			Log.v("APP_TRAZA", "Excepcion, excepcion en PdaSrvDameListaDeTarjetas recibidas: ", ex);
		}
		return correcto;
	}

	/**
	 * Maps one card frame to TarjetaEnLista; null on any failure.
	 */
	public TarjetaEnLista recibirMensajeTarjetaEnLista(int numMensaje) {

		TarjetaEnLista tarjeta = null;

		try {

			if (estaConectado()) {

				byte[] datos = ReceiveData(server);

				if (datos != null) {

					SrvPdaTarjetaEnLista m = new SrvPdaTarjetaEnLista();
					boolean correcto = m.decode(datos);
					if (correcto == true) {

						tarjeta = new TarjetaEnLista(m.getIdTarjeta(), 
								m.getNombreTarjeta(), m.getTipoTarjeta(), m.getFechaUltimaModificacion(), 
								m.getEstadoTarjeta(), m.getAlias(), m.getFoto()); 
					}
				}
			}
		}
		catch (Exception e) {
			Log.v("APP_TRAZA", "Excepcion en enviarMensajeTarjetaEnLista: ", e);
		}

		return tarjeta;
	}

	/**
	 * Same request as enviarMensajeDameTarjetasRecibidas with list type 2; failures here are
	 * silent, with nothing logged.
	 */
	public boolean enviarMensajeDameTarjetasDelUsuario(int numMensaje, long pIdUsuario, String pPass, long pUltimoIdTarjeta) {

		boolean correcto = false;

		try {

			PdaSrvDameListaDeTarjetas mensajeSR;

			mensajeSR = new PdaSrvDameListaDeTarjetas(2, (int) pIdUsuario, pPass, (int) pUltimoIdTarjeta);

			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

			if (server.isConnected()) {
				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
			}
		}
		catch (Exception e) {
		}
		return correcto;
	}

	/**
	 * Sends a card to the user named by pAliasUsuarioReceptor; the trailing constructor argument
	 * is always 0.
	 */
	public boolean enviarMensajeEnviarTarjeta(int numMensaje, long pIdUsuario, String pPass, 
			String pAliasUsuarioReceptor, long pIdTarjeta) {

		boolean correcto = false;

		try {

			PdaSrvEnviarTarjeta mensajeSR;

			mensajeSR = new PdaSrvEnviarTarjeta((int) pIdUsuario, pPass, pAliasUsuarioReceptor, 
					(int) pIdTarjeta, 0);

			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

			if (server.isConnected()) {
				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
			}
		}
		catch (Exception e) {
		}
		return correcto;
	}

	/**
	 * Sends the state-change message with value 2 for the card, with pEsTarjetaRecibida telling
	 * whether it is a received card or one of the user's own.
	 */
	public boolean enviarMensajeBorrarTarjeta(int numMensaje, Long pIdUsuario, String pPass, 
			Long pIdTarjeta, boolean pEsTarjetaRecibida) {

		boolean correcto = false;

		try {
			PdaSrvModificarEstadoDeTarjetaRecibidaOPropia mensajeSR;

			mensajeSR = new PdaSrvModificarEstadoDeTarjetaRecibidaOPropia(pIdUsuario.intValue(), 
					pPass, pIdTarjeta.intValue(), pEsTarjetaRecibida, 2);

			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

			if (server.isConnected()) {
				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
			}
		}
		catch (Exception e) {
		}
		return correcto;
	}

	/**
	 * Short modify overload with 20 arguments; the last two message slots receive the empty
	 * strings fototrl and tlf.
	 */
	public boolean enviarMensajeModificarTarjeta(int pNumMensaje,
			long pIdUsuario, String pPass, long pIdTarjetaAModificar,
			String pNombreTarjeta, int pTipoTarjeta, String pNombre,
			String pApellidos, String pEmpresa, String pDepartamento,
			String pPuesto, String pTelTrabajo, String pTelParticular,
			String pFaxTrabajo, String pTelMovil, String pDirTrabajo,
			String pDirParticular, String pProfesion, String pWeb, String pCorreo) {

		boolean correcto = false;

		String fototrl = "";
		String tlf = "";

		try {
			PdaSrvModificarTarjeta mensajeSR;

			mensajeSR = new PdaSrvModificarTarjeta((int) pIdUsuario, pPass, (int) pIdTarjetaAModificar, pNombreTarjeta,
					pTipoTarjeta, pNombre, pApellidos, pEmpresa, pDepartamento, pPuesto, pTelTrabajo,
					pTelParticular, pFaxTrabajo, pTelMovil, pDirTrabajo, pDirParticular, pProfesion, pWeb,
					pCorreo, fototrl, tlf);

			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(pNumMensaje);

			if (server.isConnected()) {
				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
			}
		}
		catch (Exception e) {
		}
		return correcto;
	}

	/**
	 * Requests the users who received a card, passing the card id and idxUlimoUsuarioRecibido,
	 * both cast to int.
	 */
	public boolean enviarMensajeDameUsuariosQueHanRecibidoLaTarjeta( int numMensaje, long idUsuario, String pass, 
			long idTarjeta, long idxUlimoUsuarioRecibido ) {

		boolean correcto = false;

		try {
			PdaSrvDameUsuariosQueRecibenLaTarjeta m;

			m = new PdaSrvDameUsuariosQueRecibenLaTarjeta((int) idUsuario, pass, (int)idTarjeta, (int) idxUlimoUsuarioRecibido);

			byte[] mensajeASN = m.encodeConNumeroDeMensaje(numMensaje);

			if (server.isConnected()) {
				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
			}
		}
		catch (Exception e) {
		}
		return correcto;
	}
	/**
	 * Maps one frame to UsuarioEnListaQueRecibeTarjeta; exceptions are swallowed and give null.
	 */
	public UsuarioEnListaQueRecibeTarjeta recibirMensajeUsuarioQueRecibeTarjeta(int numMensaje) {

		UsuarioEnListaQueRecibeTarjeta usuario = null;

		try {

			if (estaConectado()) {

				byte[] datos = ReceiveData(server);

				if (datos != null) {

					SrvPdaUsuarioQueRecibeLaTarjeta m = new SrvPdaUsuarioQueRecibeLaTarjeta();
					boolean correcto = m.decode(datos);

					if (correcto == true) {

						usuario = new UsuarioEnListaQueRecibeTarjeta ( m.getAlias(), m.getFoto(), m.getNombre(), 
								m.getFechaRecibida(), m.getEstado(), m.getNumVecesVisualizada(), m.getIdxUsuario());
					}
				}
			}
		}
		catch (Exception e) {
		}

		return usuario;
	}
	/**
	 * The favourites request carries an operation code: 1 here, 2 in
	 * enviarMensajeBorrarSalaDeFavoritos, and 3 with room id 0 in enviarMensajeDameSalasFavoritas.
	 */
	public boolean enviarMensajeAnadirSalaAFavoritos(int numMensaje, long idUsuario, long idSala) {

		boolean correcto = false;

		try {

			PdaSrvPeticionSalasFavoritas mensajeSR;

			mensajeSR = new PdaSrvPeticionSalasFavoritas( 1, (int) idSala, (int) idUsuario);

			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

			if (server.isConnected()) {

				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
			}
		}
		catch (Exception e) {
		}
		return correcto;
	}

	/**
	 * Operation code 2, with the room and user ids cast to int.
	 */
	public boolean enviarMensajeBorrarSalaDeFavoritos(int numMensaje, long idUsuario, long idSala) {

		boolean correcto = false;

		try {
			PdaSrvPeticionSalasFavoritas mensajeSR;

			mensajeSR = new PdaSrvPeticionSalasFavoritas(2, (int) idSala, (int) idUsuario);

			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

			if (server.isConnected()) {
				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
			}
		}
		catch (Exception e) {
		}
		return correcto;
	}

	/**
	 * Operation code 3; the room id slot is sent as 0.
	 */
	public boolean enviarMensajeDameSalasFavoritas(int numMensaje, long idUsuario) {

		boolean correcto = false;

		try {
			PdaSrvPeticionSalasFavoritas mensajeSR;

			mensajeSR = new PdaSrvPeticionSalasFavoritas(3, 0, (int) idUsuario);

			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

			if (server.isConnected()) {
				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
			}
		}
		catch (Exception e) {
		}
		return correcto;
	}

	/**
	 * Requests room data by id, also sending ApplicationState.ESTILO_MAX_RECONOCIDO_EN_APP and the
	 * estaDisponible flag.
	 */
	public boolean enviarMensajePeticionDatosSalaConID(int numMensaje, long idSala, long idUsuario, boolean estaDisponible) {

		boolean correcto = false;

		try {
			PdaSrvDameDatosSalaConId m;

			/* estaDisponible indica si hay conexion o no */
			m = new PdaSrvDameDatosSalaConId((int) idSala, (int) idUsuario, ApplicationState.ESTILO_MAX_RECONOCIDO_EN_APP, estaDisponible);

			byte[] mensajeASN = m.encodeConNumeroDeMensaje(numMensaje);

			if (server.isConnected()) {
				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
			}
		}
		catch (Exception e) {
		}
		return correcto;
	}

	/**
	 * Returns null when decoding fails, and otherwise the decoded SrvPdaTipoConfigSala.
	 */
	public SrvPdaTipoConfigSala recibirMensajeTipoDeSala() {

		SrvPdaTipoConfigSala mensaje = null;

		try {

			if (estaConectado()) {

				byte[] datos = ReceiveData(server);
				if (datos != null) {

					mensaje = new SrvPdaTipoConfigSala();

					boolean correcto = mensaje.decode(datos);
					if (correcto == false) {
						mensaje = null; // No hemos recibido el mensaje
					}
				}
			}
		}
		catch (Exception e) {
		}

		return mensaje;
	}

	/**
	 * Asks whether the user administers any room; only the id, cast to int, is sent.
	 */
	public boolean enviarMensajeComprobarSiEsAdminDeAlgunaSala(int numMensaje, long idUsuarioBD) {

		boolean correcto = false;

		try {

			PdaSrvComprobarSiEsAdminDeSalas mensajeSR;

			mensajeSR = new PdaSrvComprobarSiEsAdminDeSalas ((int)idUsuarioBD);

			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

			if (server.isConnected()) {
				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
			}
		}
		catch (Exception e) {
		}
		return correcto;
	}

	/**
	 * Requests the rooms administered by the user, authenticated with pass.
	 */
	public boolean enviarMensajeDameSalasAdministradasPorElUsuario (int numMensaje, long idUsuarioBD, String pass) {

		boolean correcto = false;

		try {

			PdaSrvDameSalasAdministradasPorElUsuario mensajeSR;

			mensajeSR = new PdaSrvDameSalasAdministradasPorElUsuario ((int)idUsuarioBD, pass );

			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

			if (server.isConnected()) {
				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
			}
		}
		catch (Exception e) {
		}
		return correcto;
	}

	/**
	 * Se envia el mensaje al Servidor para silenciar o quitar el silenciado en un grupo
	 * 
	 * @param numMensaje int del numerador de mensajes
	 * @param pIdUsuario long con el id del usuario
	 * @param pPass String con el password del usuario
	 * @param pIdGrupo long con el id del grupo a silenciar
	 * @param pSilenciado boolean para indicar si se debe silenciar o quitar el silenciado
	 * @return true/false correcto en el envio por la conexion
	 */
	public boolean enviarMensajeSilenciarONoSilenciarGrupo (int numMensaje, long pIdUsuario, String pPass, 
			long pIdGrupo, boolean pSilenciado, String imei) {
		
		boolean correcto	= false;
		// pSilenciado maps to 1 when true and 0 when false, then goes out with modification type
		// 1.
		int valorModificacion = 0;
		
		if (pSilenciado == true) {
			valorModificacion = 1;
		}
		
		try {
			
			// The long ids are boxed to Long for the private helper, whose result is returned
			// unchanged.
			correcto = enviarMensajeModificarEstadoDeGrupo(numMensaje, pIdUsuario, 
					pPass, pIdGrupo, 1, valorModificacion, imei);
			
		} 
		catch (Exception e) { }
		
		return correcto;
	}

	/**
	 * Se envia el mensaje al Servidor para bloquear o desbloquear un grupo
	 * 
	 * @param numMensaje int del numerador de mensajes
	 * @param pIdUsuario long con el id del usuario
	 * @param pPass String con el password del usuario
	 * @param pIdGrupo long con el id del grupo a bloquar o desbloquear
	 * @param pBloqueado boolean que indica si se debe bloquear o desbloquear el grupo
	 * @return true/false correcto al enviar el mensaje por la red
	 */
	public boolean enviarMensajeBloquearODesbloquearGrupo (int numMensaje, long pIdUsuario, String pPass, 
			long pIdGrupo, boolean pBloqueado, String imei) {

		boolean correcto	= false;
		// pBloqueado maps to 1 or 0 in the same way and goes out with modification type 2.
		int valorModificacion = 0;

		if (pBloqueado == true) {
			valorModificacion = 1;
		}

		try {

			correcto = enviarMensajeModificarEstadoDeGrupo(numMensaje, pIdUsuario, 
					pPass, pIdGrupo, 2, valorModificacion, imei);
		} 
		catch (Exception e) { }

		return correcto;
	}

	/**
	 * Se envia el mensaje al Servidor para borrar un grupo
	 * 
	 * @param numMensaje int del numerador de mensajes
	 * @param pIdUsuario long con el id del usuario
	 * @param pPass String con el password del usuario
	 * @param pIdGrupo long con el id del grupo a borrar
	 * @param pIdUltimoMensajeDelGrupo long con el id del ultimo mensaje del grupo
	 * @return true/false false si hay error con la red
	 */
	public boolean enviarMensajeBorrarGrupo (int numMensaje, long pIdUsuario, String pPass, 
			long pIdGrupo, long pIdUltimoMensajeDelGrupo, String imei) {
		
		boolean correcto	= false;
		// The last message id travels in the value slot; the int cast keeps the low 32 bits, so
		// ids above Integer.MAX_VALUE would wrap.
		int valorModificacion = (int)pIdUltimoMensajeDelGrupo;
		
		try {
			correcto = enviarMensajeModificarEstadoDeGrupo(numMensaje, pIdUsuario, 
					pPass, pIdGrupo, 3, valorModificacion, imei);
		} 
		catch (Exception e) { }
		
		return correcto;
	}
	
	/**
	 * Envia el mensaje para bloquear, desbloquear, borrar o silenciar un grupo
	 * @param numMensaje int con el contador de mensajes
	 * @param pIdUsuario Long con el id del usuario
	 * @param pPass String con el password del usuario
	 * @param pIdGrupo Long con el id del grupo
	 * @param pTipoModificacion int con 1 si es silenciado, 2 si es bloqueado, 3 si es borrado
	 * @param pValorModificacion int con 1 para bloquear o silenciar, 0 para desbloquear o quitar el silenciado; al borrar, el id del ultimo mensaje del grupo
	 * @param imei String con el identificador del dispositivo
	 * @return true/false false si hay error con la red
	 */
	private boolean enviarMensajeModificarEstadoDeGrupo (int numMensaje, Long pIdUsuario, String pPass, 
			Long pIdGrupo, int pTipoModificacion, int pValorModificacion, String imei) {

		boolean correcto = false;

		try {

			PdaSrvModificarEstadoDeGrupo mensajeSR;

			// intValue on the boxed ids truncates them to int, just as the casts in the public
			// request methods do.
			mensajeSR = new PdaSrvModificarEstadoDeGrupo(pIdUsuario.intValue(), pPass,
					pIdGrupo.intValue(), pTipoModificacion, pValorModificacion, imei);

			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

			if (server.isConnected()) {
				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
			}
		}
		catch (Exception e) { }
		return correcto;
	}

	/**
	 * Requests the list of blocked groups for the user.
	 */
	public boolean enviarMensajeDameGruposBloqueados(int numMensaje,
			long pIdUsuario, String pPass) {

		boolean correcto = false;

		try {
			PdaSrvDameGruposBloqueados mensajeSR;

			mensajeSR = new PdaSrvDameGruposBloqueados((int) pIdUsuario, pPass);

			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

			if (server.isConnected()) {
				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
			}
		}
		catch (Exception e) {}

		return correcto;
	}

	/**
	 * Maps a decoded frame to GrupoBloqueado with id, name and picture; exceptions give null.
	 */
	public GrupoBloqueado recibirGrupoBloqueado(int numMensaje) {

		GrupoBloqueado grupo = null;

		try {

			if (estaConectado()) {

				byte[] datos = ReceiveData(server);

				if (datos != null) {

					SrvPdaGrupoBloqueado m = new SrvPdaGrupoBloqueado();
					boolean correcto = m.decode(datos);

					// Si se decodifican los datos del grupo, se crea el grupo bloqueado
					if (correcto == true) {

						grupo = new GrupoBloqueado(m.getIdGrupo(), m.getNombreGrupo(), m.getFotoDeGrupo());
					}
				}
			}
		}
		catch (Exception e) { }

		return grupo;
	}

	public boolean enviarMensajeDameInfoModificacionesDeGrupos(
			int numMensaje, long pIdUsuario, String pPass, int pNumUltimaModificacion, String imei) {

		boolean correcto = false;

		try {
			PdaSrvDameInfoModificaciones mensajeSR;

			// Sends pNumUltimaModificacion and imei; the third constructor argument is fixed at 1.
			mensajeSR = new PdaSrvDameInfoModificaciones((int) pIdUsuario, pPass, 1, pNumUltimaModificacion, imei);

			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

			if (server.isConnected()) {
				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
			}
		}
		catch (Exception e) {
		}

		return correcto;
	}

	/**
	 * Maps one frame to InfoModificacionDeGrupo with group id, modification type, modification
	 * number and value; null on any failure.
	 */
	public InfoModificacionDeGrupo recibirInfoModificacionEnGrupo(int numMensaje) {

		InfoModificacionDeGrupo info = null;

		try {

			if (estaConectado()) {

				byte[] datos = ReceiveData(server);

				if (datos != null) {

					SrvPdaInfoModificacionDeGrupo m = new SrvPdaInfoModificacionDeGrupo();
					boolean correcto = m.decode(datos);

					if (correcto == true) {

						info = new InfoModificacionDeGrupo(m.getIdGrupo(), m.getTipoModificacion(),
								m.getNumModificacion(), m.getValor());
					}
				}
			}
		}
		catch (Exception e) {
		}

		return info;
	}

	/**
	 * @param pNumMensaje int con el numero de mensaje
	 * @param pIdUsuario int con el id del usuario 
	 * @param pPass String con el password del usuario en base de datos
	 * @param pIdSala int con el id de la sala
	 * @param pIdsComentariosABorrar String con los ids de los mensajes a borrar
	 * @return true/false si se envia correctamente
	 */
	public boolean enviarMensajeBorrarComentariosASala(int pNumMensaje,
			int pIdUsuario, String pPass, int pIdSala, String pIdsComentariosABorrar) {

		boolean correcto = false;

		try {
			PdaSrvBorrarComentarioSala mensajeSR;

			// The ids of the comments to delete travel as one string, in whatever format the
			// caller built it.
			mensajeSR = new PdaSrvBorrarComentarioSala(pIdUsuario, pPass, pIdSala, pIdsComentariosABorrar);

			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(pNumMensaje);

			if (server.isConnected()) {
				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
			}
		}
		catch (Exception e) {}

		return correcto;
	}

	/**
	 * Se envia mensaje al servidor para que envie los nuevos comentarios de la sala
	 * 
	 * @param numMensaje int con el identificador de numero de mensajes enviados
	 * @param idSala int con el identificador de la sala a consultar
	 * @param idUsuario int con el identificador del usuario 
	 * @param idComentarioMaxRecibido long con el identificador maximo del comentario recibido
	 * @param estaDisponible si hay conexion o no
	 * @return true/false correcto al enviar el mensaje a traves de la red
	 */
	public boolean enviarMensajeDameComentariosDeSalaUltimos(int numMensaje, int idSala, int idUsuario,
			long idComentarioMaxRecibido, boolean estaDisponible) {

		boolean correcto = false;

		try {
			PdaSrvDameComentariosDeSalaUltimos mensajeSR;

			// The highest received comment id is cast to int for the message.
			mensajeSR = new PdaSrvDameComentariosDeSalaUltimos (idSala, idUsuario,
					(int)idComentarioMaxRecibido, estaDisponible);

			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

			if (server.isConnected()) {
				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
			}
		}
		catch (Exception e) { }

		return correcto;
	}

	/**
	 * Se envia mensaje al servidor para que envie los comentarios anteriores de la sala
	 * 
	 * @param numMensaje int con el identificador de numero de mensajes enviados
	 * @param idSala int con el identificador de la sala a consultar
	 * @param idUsuario int con el identificador del usuario 
	 * @param idUltimoComentarioRecibido long con el identificador del ultimo comentario recibido
	 * @param estaDisponible si hay conexion o no
	 * @return true/false correcto al enviar el mensaje a traves de la red
	 */
	public boolean enviarMensajeDameComentariosDeSalaAnteriores(int numMensaje, int idSala, int idUsuario,
			long idUltimoComentarioRecibido, boolean estaDisponible) {

		boolean correcto = false;

		try {
			PdaSrvDameComentariosDeSalaPaginaAntOSig mensajeSR;

			// Passes true in the previous-page slot, so this is the same request
			// enviarMensajeDameComentariosPagAnteriorOSig sends when bConsultarPagAnterior is
			// true.
			mensajeSR = new PdaSrvDameComentariosDeSalaPaginaAntOSig (idSala, idUsuario, 
					(int)idUltimoComentarioRecibido, true, estaDisponible);

			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

			if (server.isConnected()) {
				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
			}
		}
		catch (Exception e) { }

		return correcto;
	}

	/**
	 * Full form of the comment query; enviarMensajeDameComentariosDeSala1 is this request with
	 * both trailing ids at 0. Exceptions here print a stack trace.
	 */
	public boolean enviarMensajeDameComentariosDeSala(int numMensaje, int idSala, int idUsuario, Date fecha,
			Date hora, int idComentarioUltimaConsulta, int codUltimoComentarioBorrado) {

		boolean correcto = false;

		try {
			PdaSrvDameComentariosDeSala mensajeSR;

			mensajeSR = new PdaSrvDameComentariosDeSala(idSala, idUsuario, fecha, hora, idComentarioUltimaConsulta,
					codUltimoComentarioBorrado);

			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

			if (server.isConnected()) {
				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
			}
		} 
		catch (Exception ex) { ex.printStackTrace(); }

		return correcto;
	}

	/**
	 * Se envia mensaje al servidor para que envie los comentarios anteriores o siguientes
	 * 
	 * @param numMensaje int con el identificador de numero de mensajes enviados
	 * @param idSala int con el identificador de la sala a consultar
	 * @param idUsuario int con el identificador del usuario 
	 * @param idComentario long con el id del comentario a partir del cual se quieren recibir nuevos comentarios
	 * @param bConsultarPagAnterior si es true se quieren leer comentarios anteriores al 
	 * identificador indicado, si es false se quieren leer comentarios siguientes al identificador indicado
	 * @param estaDisponible si hay conexion o no
	 * @return true/false correcto al enviar el mensaje a traves de la red
	 */
	public boolean enviarMensajeDameComentariosPagAnteriorOSig(int numMensaje, int idSala, int idUsuario, 
			long idComentario, boolean bConsultarPagAnterior, boolean estaDisponible) {

		boolean correcto = false;

		try {
			PdaSrvDameComentariosDeSalaPaginaAntOSig mensajeSR;

			// idComentario is cast to int; the direction flag and estaDisponible are forwarded as
			// given.
			mensajeSR = new PdaSrvDameComentariosDeSalaPaginaAntOSig (idSala, idUsuario,
					(int) idComentario, bConsultarPagAnterior, estaDisponible );

			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

			if (server.isConnected()) {
				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
			}
		}
		catch (Exception e) { }

		return correcto;
	}

	public boolean enviarMensajeDameCondicionesSala(int pNumMensaje,
			int pIdUsuario, int pIdSala) {

		boolean correcto = false;

		// El idioma es siempre espanol
		final int ESPANOL = 22;

		// The language sent is the fixed value 22 whatever the device locale, unlike the methods
		// that consult Locale.
		int idIdioma = ESPANOL;

		try {

			PdaSrvDameCondicionesDeSala m;

			m = new PdaSrvDameCondicionesDeSala (pIdUsuario, pIdSala, idIdioma);

			byte[] mensajeASN = m.encodeConNumeroDeMensaje(pNumMensaje);

			if (server.isConnected()) {
				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
			}
		} 
		catch (Exception e) { }

		return correcto;
	}

	/**
	 * Se envia mensaje al servidor indicando si se aceptan las condiciones de una sala.
	 * 
	 * @param pNumMensaje int con el contador de mensajes
	 * @param pIdUsuario int con el id del usuario
	 * @param pIdSala int con el id de la sala
	 * @param pIdCondiciones int con el id de las condiciones
	 * @param pAceptarCondiciones boolean indicando las condiciones han sido aceptadas
	 * @return true/false si se envia correctamente el mensaje
	 */
	public boolean enviarMensajeAceptarORechazarCondicionesDeSala(int pNumMensaje,
			int pIdUsuario, int pIdSala, int pIdCondiciones,
			boolean pAceptarCondiciones) {

		boolean correcto = false;

		try {
			PdaSrvAceptarCondicionesDeSala m;

			// Sends the acceptance flag for the conditions identified by pIdCondiciones.
			m = new PdaSrvAceptarCondicionesDeSala(pIdUsuario, pIdSala, pIdCondiciones, pAceptarCondiciones);

			byte[] mensajeASN = m.encodeConNumeroDeMensaje(pNumMensaje);

			if (server.isConnected()) {
				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
			}
		}
		catch (Exception e) {}

		return correcto;
	}





    /**
     * Maps a decoded conditions frame to CondicionesDeSala, passing false for the last constructor
     * argument, which the frame does not carry.
     */
    public CondicionesDeSala recibirMensajeCondicionesDeSala(int numMensaje){
        CondicionesDeSala c= null;
        try{
            if(estaConectado()){
                byte[] datos = ReceiveData(server);
                if (datos != null) {
                    SrvPdaCondicionesDeSala m = new SrvPdaCondicionesDeSala();
                    boolean correcto = m.decode(datos);
                    if (correcto) {
                        c = new CondicionesDeSala(m.getIdSala(),m.getIdCondiciones(),
                                m.getTexto(), m.getTextoCorto(), m.getUrl(), m.getDejarEntrar(), false);
                    }
                }
            }
        }catch (Exception e){
        }
        return c;
    }


    /**
     * Sends the alias to block or unblock and numHoras; the boxed idUsuario is unboxed, so a null
     * id gives false.
     */
    public boolean enviarMensajeBloquearODesbloquearUsuarioEnSala(int numMensaje, Long idUsuario, String pass, long idSala, String aliasABloquear, int numHoras){
        boolean correcto = false;
        try {
            PdaSrvBloquearODesbloquearUsuarioEnSala mensajeSR = new PdaSrvBloquearODesbloquearUsuarioEnSala(idUsuario.intValue(), pass, (int)idSala, aliasABloquear,numHoras);
            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);
            if (server.isConnected()){
                if (SendData(server, mensajeASN)){
                    correcto = true;
                }
            }
        }
        catch (Exception ex){
        }
        return correcto;
    }



    public boolean enviarMensajeDameUsuariosBloqueadosDeSala(int numMensaje, Long idUsuario, String pass, int idSala){
        boolean correcto = false;
        try {
            // The third constructor argument is fixed at 0.
            PdaSrvDameUsuariosBloqueadosEnSala mensajeSR = new PdaSrvDameUsuariosBloqueadosEnSala(idUsuario.intValue(), pass,0, idSala);
            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);
            if (server.isConnected()){
                if (SendData(server, mensajeASN)){
                    correcto = true;
                }
            }
        }
        catch (Exception ex){
        }
        return correcto;
    }





    /**
     * The Activity is handed to the UsuarioBloqueadoEnSala model together with the decoded alias,
     * foto and remaining unblock time.
     */
    public UsuarioBloqueadoEnSala recibirMensajeUsuarioBloqueadoEnSala(int numMensaje, Activity a){
        UsuarioBloqueadoEnSala com = null;
        try{
            if(estaConectado()){
                byte[] datos = ReceiveData(server);
                if (datos != null) {
                    SrvPdaUsuarioBloqueadoEnSala m = new SrvPdaUsuarioBloqueadoEnSala();
                    boolean correcto = m.decode(datos);
                    if (correcto) {
                        com = new UsuarioBloqueadoEnSala(m.getAlias(),m.getFoto(),m.getTiempoRestanteParaDesbloqueo(),a);
                    }
                }
            }
        }catch (Exception e){
        }
        return com;
    }


    /**
     * Logs in through another application's identity, sending its type, id and token together with
     * this app's type, version and the system version string.
     */
    public boolean enviarMensajeEntrarMedianteOtraApp(int pNumMensaje, int pTipoOtraApp, String pIdOtraApp, String pTokenOtraApp, Enumerados.TipoAppSpotlinker pTipoAppSpotlinker, int pVersionSpotlinker, String pVersionSO){
        boolean correcto = false;
        try{
            PdaSrvEntrarMedianteOtraApp m =new PdaSrvEntrarMedianteOtraApp(pTipoOtraApp, pIdOtraApp, pTokenOtraApp, pTipoAppSpotlinker, pVersionSpotlinker, pVersionSO);
            byte[] mensajeASN = m.encodeConNumeroDeMensaje(pNumMensaje);
            if (server.isConnected()){
                if(SendData(server, mensajeASN)){
                    correcto = true;
                }
            }
        }
        catch (Exception ex){
        }
        return correcto;
    }

    /**
     * Maps the frame to CredencialesUsuario, including the password hash and the staff flag; null
     * on any failure.
     */
    public CredencialesUsuario recibirMensajeCredencialesUsuario(int numMensaje){
        CredencialesUsuario credUsu = null;
        try{
            if(estaConectado()){
                byte[] datos = ReceiveData(server);
                if (datos != null) {
                    SrvPdaCredencialesUsuario m = new SrvPdaCredencialesUsuario();
                    boolean correcto = m.decode(datos);
                    if (correcto) {
                        credUsu = new CredencialesUsuario(m.getIdUsuario(), m.getAlias(), m.getCorreo(), m.getPassHash(), m.getFoto(), m.getEsStaff());
                    }
                }
            }
        }catch (Exception e){
        }
        return credUsu;
    }


    public boolean enviarMensajeDameSalasDeWifis(int pNumMensaje, int pIdUsuario, String pWifisDetectadas, int pLongitud, int pLatitud){
        boolean correcto = false;
        try {
            int idioma = Enumerados.Idiomas.INGLES.valor;
            if (java.util.Locale.getDefault().getDisplayLanguage().equals("español")){
                idioma = Enumerados.Idiomas.ESPANOL.valor;
            }

            // The detected Wi-Fi list travels as one string with the coordinates, CLON and the
            // locale-based language.
            PdaSrvDameSalasDeWifisYGPS mensajeSR = new PdaSrvDameSalasDeWifisYGPS(pIdUsuario, pWifisDetectadas, pLongitud, pLatitud,ApplicationState.CLON,idioma);
            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(pNumMensaje);
            if (server.isConnected()){
                if (SendData(server, mensajeASN)){
                    correcto = true;
                }
            }
        }
        catch (Exception ex){
        }
        return correcto;
    }

    /**
     * Método que envía un mensaje al servidor para cambiar el correo al usuario
     * @param idUsuario Número de id del usuario.
     * @param pass Password del usuario.
     * @param nuevoCorreo correo nuevo
     * @return true si funcionó, false en otro caso.
     */
    public boolean enviarMensajeCambiarCorreoUsuario(int numMensaje, long idUsuario, String pass, String nuevoCorreo){
        boolean correcto = false;
        try {
            int idioma = Enumerados.Idiomas.INGLES.valor;
            if (java.util.Locale.getDefault().getDisplayLanguage().equals("español")){
                idioma = Enumerados.Idiomas.ESPANOL.valor;
            }
            // The change request carries CLON and the locale-based language along with the new
            // address.
            PdaSrvCambiarCorreoUsuario mensajeSR = new PdaSrvCambiarCorreoUsuario((int)idUsuario, pass, nuevoCorreo,ApplicationState.CLON,idioma);
            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);
            if (server.isConnected()){
                if (SendData(server, mensajeASN)){
                    correcto = true;
                }
            }
        }
        catch (Exception ex){
        }
        return correcto;
    }

    /**
     * Método que envía un mensaje al servidor para solicitar la recuperación del código de activación del usuario.
     * @param pNumMensaje Número de mensaje.
     * @return true si funcionó, false en otro caso.
     */
    public boolean enviarMensajeRecuperarCodValidacion(int pNumMensaje){
        boolean correcto = false;
        try {
            int idioma = Enumerados.Idiomas.INGLES.valor;
            if (java.util.Locale.getDefault().getDisplayLanguage().equals("español")){
                idioma = Enumerados.Idiomas.ESPANOL.valor;
            }
            // The alias is read from ApplicationState.usuario; with no user set, the exception is
            // caught and false returned.
            PdaSrvRecuperarCodActivacion mensajeSR = new PdaSrvRecuperarCodActivacion(ApplicationState.usuario.alias,ApplicationState.CLON,idioma);
            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(pNumMensaje);
            if (server.isConnected()){
                if (SendData(server, mensajeASN)){
                    correcto = true;
                }
            }
        }
        catch (Exception ex){
        }
        return correcto;
    }


    /**
     * Requests a room's configuration in the language pIdioma chosen by the caller rather than
     * derived from the locale.
     */
    public boolean enviarMensajeDameConfigDeSala (int pNumMensaje, long pIdUsuario, long pIdSala, int pIdioma){
        boolean correcto = false;
        try {
            PdaSrvDameConfiguracionDeSala mensajeSR = new PdaSrvDameConfiguracionDeSala((int)pIdUsuario,(int) pIdSala, pIdioma);
            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(pNumMensaje);
            if (server.isConnected()){
                if (SendData(server, mensajeASN)){
                    correcto = true;
                }
            }
        }
        catch (Exception ex){
        }
        return correcto;
    }




    /**
     * Maps the decoded configuration to ConfiguracionDeSala; the constant 1 fills a slot the frame
     * does not supply.
     */
    public ConfiguracionDeSala recibirMensajeConfigDeSala(int numMensaje){
        ConfiguracionDeSala confSala = null;
        try{
            if(estaConectado()){
                byte[] datos = ReceiveData(server);
                if (datos != null) {
                    SrvPdaConfiguracionDeSala m = new SrvPdaConfiguracionDeSala();
                    boolean correcto = m.decode(datos);
                    if (correcto) {
                        confSala = new ConfiguracionDeSala(m.getIdSala(), m.getTipoConfigSala(),
                                m.getUrlPublica(), m.getAutenticarUrlPub(), m.getUrlPrivada(), m.getAutenticarUrlPri(),
                                m.getTienePass(), m.getPermitirFotosDeGaleria(), m.getPermitirComentarEnSala(),
                                m.getHashtagTwitter(),m.getPaginaFacebook(), m.getLikeFacebook(),
                                m.getTieneCondicionesGenerales(),m.getVersionFichero(), m.getFichero(),
                                m.getVConfig(), 1, m.getTipoFormularioStaff(), m.getMostrarMapa(),
                                m.getPermitirAnonimo());
                    }
                }
            }
        }catch (Exception e){
        }
        return confSala;
    }


    /**
     * Sends the room entry request; the ids are cast to int and the remaining values, including
     * the invisible and staff flags, are forwarded as given.
     */
    public boolean enviarMensajeEntrarEnSala(int numMensaje, long pIdUsuario, String pPassUsuario, long pIdSala, String pPassSala, boolean pEsDePago, boolean pRecibirDatosSala, int idSalaASalir, int tipoEntradaSala, boolean esInvisible, boolean esStaff){

        boolean correcto = false;
        try {
            CliSrvEntrarASala mensajeEntrada = new CliSrvEntrarASala((int) pIdUsuario, pPassUsuario, (int) pIdSala, pPassSala, pEsDePago, pRecibirDatosSala, idSalaASalir, tipoEntradaSala,esInvisible, esStaff);
            byte[] mensajeASN = mensajeEntrada.encodeConNumeroDeMensaje(numMensaje);
            if (server.isConnected()){
                if (SendData(server, mensajeASN)){
                    correcto = true;
                }
            }
        }
        catch (Exception ex){
        }
        return correcto;
    }

    /**
     * Método que recibe un número determinado de mensajes de serialización de datos de usuario.
     * @param pNumUsuarios Número de usuarios a recibir (como máximo 1000).
     * @return Lista de usuarios en la sala.
     */
    public ArrayList<DatosUsuarioEnSala> recibirMensajeListaDatosUsuario(int pNumUsuarios) {
        // Starts with an empty list, so a count of zero or less, or no connection, gives an empty
        // list rather than null. Counts above 1000 are clamped to 1000.
        ArrayList<DatosUsuarioEnSala> lisUsuarios = new ArrayList<DatosUsuarioEnSala>();
        if (pNumUsuarios > 0) {
            if (pNumUsuarios > 1000) {
                pNumUsuarios = 1000;
            }
            try {
                lisUsuarios = new ArrayList<DatosUsuarioEnSala>(pNumUsuarios);
                if (estaConectado()) {
                    // One decoder is reused for every frame; each entry is built from its getters
                    // right after that frame's decode, before the next frame is read.
                    SrvCliDatosUsuario m = new SrvCliDatosUsuario();
                    // A single timestamp is taken before the loop and given to every entry, so all
                    // of them are measured against the same instant.
                    Date fechaActual = new Date();
                    for (int i = 0; i < pNumUsuarios; i++) {
                        // Exactly min(count, 1000) frames are read; null or undecodable frames are
                        // skipped, so the list may be shorter than the count. An exception stops
                        // the loop and the entries gathered so far are returned.
                        byte[] datos = ReceiveData(server);
                        boolean correcto;
                        if (datos != null) {
                            correcto = m.decode(datos);
                            if (correcto) {
                                DatosUsuarioEnSala usuario = new DatosUsuarioEnSala(m.getAlias(), m.getFoto(), m.getNombre(), m.getEmpresa(), m.getCargo(), m.getPerfilVisible(), m.getIdEntrada(), m.getFechaEntradaStr(), m.getFechaEntrada(), m.getTiempoEnSeg(), fechaActual, m.getTipoEntradaASala(), m.getTipoStaff());
                                lisUsuarios.add(usuario);
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return lisUsuarios;
    }

    /**
     * Método que recibe un número determinado de mensajes de comentarios.
     * @param pNumComentarios Número de comentarios a recibir (como máximo 1000).
     * @return Lista de comentarios, o null si no se pide ninguno.
     */
    public ArrayList<Comentario> recibirMensajeListaComentarios(int pNumComentarios){
        // Returns null for a count of zero or less and an empty list when not connected; counts
        // above 1000 are clamped.
        ArrayList<Comentario> lisComentarios = null;
        if (pNumComentarios > 0){
            if (pNumComentarios > 1000){
                pNumComentarios = 1000;
            }
            try{
                lisComentarios = new ArrayList<Comentario>(pNumComentarios);
                if(estaConectado()){
                    SrvPdaComentario m = new SrvPdaComentario();
                    for (int i =0; i < pNumComentarios; i++){
                        byte[] datos = ReceiveData(server);
                        boolean correcto;
                        if (datos != null) {
                            correcto = m.decode(datos);
                            if (correcto) {
                                // The date goes straight to getTime, without the 1900-year shift
                                // that recibirMensajeComentario applies.
                                Comentario comentario = new Comentario(m.getUsuario(),m.getComentario(),m.getFecha().getTime(),m.getEsAnonimo(),m.getIdComentario(),m.getFotoUsuario(),m.getDesdeSala(),m.getFotoComentario(), m.getNombreYApellidos());
                                lisComentarios.add(comentario);
                            }
                        }
                    }
                }
            }catch (Exception e){
            }
        }
        return lisComentarios;
    }



    /**
     * Leaves a room, authenticated with the user's password; both ids are cast to int.
     */
    public boolean enviarMensajeSalirDeSala(int numMensaje, long pIdUsuario, String pPassUsuario, long pIdSala){
        boolean correcto = false;
        try {
            CliSrvSalirDeSala mensajeEntrada = new CliSrvSalirDeSala((int) pIdUsuario, pPassUsuario, (int) pIdSala);
            byte[] mensajeASN = mensajeEntrada.encodeConNumeroDeMensaje(numMensaje);
            if (server.isConnected()){
                if (SendData(server, mensajeASN)){
                    correcto = true;
                }
            }
        }
        catch (Exception ex){
        }
        return correcto;
    }


    /**
     * Checks a room password pPassSala on behalf of the user.
     */
    public boolean enviarMensajeComprobarPassDeSala(int pNumMensaje, long pIdUsuario, String pPassUsu, long pIdSala, String pPassSala){
        boolean correcto = false;
        try {
            PdaSrvComprobarPassSala mensajeSR = new PdaSrvComprobarPassSala((int) pIdUsuario, pPassUsu, (int) pIdSala, pPassSala);
            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(pNumMensaje);
            if (server.isConnected()){
                if (SendData(server, mensajeASN)){
                    correcto = true;
                }
            }
        }
        catch (Exception ex){
        }
        return correcto;
    }


    /**
     * Requests room users between the two entry ids for the given query type, with the page size
     * fixed at 20.
     */
    public boolean enviarMensajeDameUsuariosDeSala(int numMensaje, int pIdUsuario, String pPassUsuario, int pIdSala, int pMinIdEntrada, int pMaxIdEntrada, int pTipoConsulta, boolean esStaffSala){
        boolean correcto = false;
        try {
            CliSrvDameUsuariosDeSala mensajeEntrada = new CliSrvDameUsuariosDeSala( pIdUsuario, pPassUsuario, pIdSala, pMinIdEntrada, pMaxIdEntrada, pTipoConsulta, 20, esStaffSala);
            byte[] mensajeASN = mensajeEntrada.encodeConNumeroDeMensaje(numMensaje);
            if (server.isConnected()){
                if (SendData(server, mensajeASN)){
                    correcto = true;
                }
            }
        }
        catch (Exception ex){
        }
        return correcto;
    }



    /**
     * Updates the user's push token, also sending VERSION_APP and CLON; idioma and version come
     * from the caller.
     */
    public boolean enviarMensajeActualizarTokenPushDeUsuario(int numMensaje, Long idUsuario, String pass, String tokenPush, int idioma, int version){
        boolean correcto = false;
        try {
            CliSrvActualizarTokenPushDeUsuario mActualizar = new CliSrvActualizarTokenPushDeUsuario(idUsuario.intValue(),pass,tokenPush,ApplicationState.VERSION_APP,ApplicationState.CLON,idioma,version);
            byte[] mensajeASN = mActualizar.encodeConNumeroDeMensaje(numMensaje);
            if (server.isConnected()){
                if (SendData(server, mensajeASN)){
                    correcto = true;
                }else{
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje CliSrvActualizarTokenPushDeUsuario");
                }
            }
        }
        catch (Exception ex){
            Log.v("SPOTLINKER", "Excepcion, excepcion en CliSrvActualizarTokenPushDeUsuario: ", ex);
        }
        return correcto;
    }



    /**
     * Sends a notice text to the users of a room.
     */
    public boolean enviarMensajeAvisoAUsuariosDeSala(int numMensaje, long idUsuario, String pass, long idSala, String mensaje){
        boolean correcto = false;
        try {
            CliSrvEnviarAvisoAUsuariosDeSala m = new CliSrvEnviarAvisoAUsuariosDeSala((int)idUsuario, pass, (int)idSala, mensaje);
            byte[] mensajeASN = m.encodeConNumeroDeMensaje(numMensaje);
            if (server.isConnected()){
                if (SendData(server, mensajeASN)){
                    correcto = true;
                }
            }
        }
        catch (Exception ex){
        }
        return correcto;
    }

    /**
     * Método que envía un mensaje al servidor para cerrar sesión al usuario
     * @param idUsuario Número de id del usuario.
     * @param pass Password del usuario.
     * @return true si funcionó, false en otro caso.
     */
    public boolean enviarMensajeCerrarSesion(int numMensaje, long idUsuario, String pass){
        boolean correcto = false;
        try {
            // Only the id, cast to int, and the password are sent.
            CliSrvCerrarSesion mCerrarSesion = new CliSrvCerrarSesion((int)idUsuario, pass);
            byte[] mensajeASN = mCerrarSesion.encodeConNumeroDeMensaje(numMensaje);
            if (server.isConnected()){
                if (SendData(server, mensajeASN)){
                    correcto = true;
                }
            }
        }
        catch (Exception ex){
        }
        return correcto;
    }


    /**
     * Room creation variant without the estilo argument that enviarMensajeAltaDeSala2 takes.
     */
    public boolean enviarMensajeAltaDeSalaV2(int numMensaje, int idCliente, String nombreSala, Date fechaIni, Date fechaFin,
                                             Date horaIni, Date horaFin, boolean esDePago, String foto, String descripcion, String descripcionLarga, String mac, int longitud, int latitud){
        boolean correcto = false;
        try {
            PdaSrvAltaDeSalaV2 menAltaSala = new PdaSrvAltaDeSalaV2(idCliente,nombreSala, fechaIni, fechaFin, horaIni, horaFin, esDePago, foto, descripcion, descripcionLarga, mac, longitud, latitud);
            byte[] mensajeASN = menAltaSala.encodeConNumeroDeMensaje(numMensaje);
            if (server.isConnected()){
                if (SendData(server, mensajeASN)){
                    correcto = true;
                }
            }
        }
        catch (Exception ex){
        }
        return correcto;
    }

    /**
     * Adds a contact with operation code ANADIR, sending pIdSala, the level, notes, notify flag,
     * imei, CLON and the locale-based language.
     */
    public boolean enviarMensajeAnadirContactoEnAgenda(int numMensaje, long pIdUsuario, String pPass, String pAliasContacto, String pNombreContacto, String pApellidosContacto, long pIdSala, int pIdNivel, String pNotas, boolean pAvisarAlOtroUsu, String imei){
        boolean correcto = false;
        try {
            int idioma = Enumerados.Idiomas.INGLES.valor;
            String id = java.util.Locale.getDefault().getDisplayLanguage();
            if (id.equals("español")){
                idioma = Enumerados.Idiomas.ESPANOL.valor;
            }
            PdaSrvAnadirOModifUsuarioEnAgenda mensajeSR = new PdaSrvAnadirOModifUsuarioEnAgenda(PdaSrvAnadirOModifUsuarioEnAgenda.TipoOperacion.ANADIR.valor, (int) pIdUsuario, pPass, pAliasContacto, pNombreContacto, pApellidosContacto, (int) pIdSala, pIdNivel, imei, pNotas, pAvisarAlOtroUsu, ApplicationState.CLON, idioma);
            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);
            if (server.isConnected()){
                if (SendData(server, mensajeASN)){
                    correcto = true;
                }
            }
        }
        catch (Exception ex){
        }
        return correcto;
    }

    /**
     * Same message as the add request, but with operation code MODIFICAR and the room id fixed at
     * 0.
     */
    public boolean enviarMensajeModificarContactoDeAgenda(int numMensaje, long pIdUsuario, String pPass, String pAliasContacto, String pNombreContacto, String pApellidosContacto, int pIdNivel, String pNotas, boolean pAvisarAlOtroUsu, String imei){
        boolean correcto = false;
        try {
            int idioma = Enumerados.Idiomas.INGLES.valor;
            String id = java.util.Locale.getDefault().getDisplayLanguage();
            if (id.equals("español")){
                idioma = Enumerados.Idiomas.ESPANOL.valor;
            }
            PdaSrvAnadirOModifUsuarioEnAgenda mensajeSR = new PdaSrvAnadirOModifUsuarioEnAgenda(PdaSrvAnadirOModifUsuarioEnAgenda.TipoOperacion.MODIFICAR.valor, (int) pIdUsuario, pPass, pAliasContacto, pNombreContacto, pApellidosContacto, 0, pIdNivel, imei, pNotas, pAvisarAlOtroUsu, ApplicationState.CLON, idioma);
            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);
            if (server.isConnected()){
                if (SendData(server, mensajeASN)){
                    correcto = true;
                }
            }
        }
        catch (Exception ex){
        }
        return correcto;
    }


    /**
     * Deletes a contact by alias, sending imei, CLON and the locale-based language.
     */
    public boolean enviarMensajeBorrarContactoDeAgenda(int numMensaje, long pIdUsuario, String pPass, String pAliasContacto, String imei){
        boolean correcto = false;
        try {
            int idioma = Enumerados.Idiomas.INGLES.valor;
            if (java.util.Locale.getDefault().getDisplayLanguage().equals("español")){
                idioma = Enumerados.Idiomas.ESPANOL.valor;
            }
            PdaSrvBorrarUsuarioDeAgenda mensajeSR = new PdaSrvBorrarUsuarioDeAgenda((int) pIdUsuario, pPass, pAliasContacto, imei, ApplicationState.CLON, idioma);
            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);
            if (server.isConnected()){
                if (SendData(server, mensajeASN)){
                    correcto = true;
                }
            }
        }
        catch (Exception ex){
        }
        return correcto;
    }



	/**
	 * Requests the user's contacts, passing pIdUltimoContactoRecibido cast to int.
	 */
	public boolean enviarMensajeDameAgendaDeUsuario(int numMensaje, long pIdUsuario, String pPass, long pIdUltimoContactoRecibido) {
		boolean correcto = false;
		try {

			PdaSrvDameAgendaDeUsuario mensajeSR = new PdaSrvDameAgendaDeUsuario((int) pIdUsuario, pPass, (int) pIdUltimoContactoRecibido);
			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);
			if (server.isConnected()) {
				boolean sendOk = SendData(server, mensajeASN);
				if (sendOk)
					correcto = true;
			}
		} catch (Exception e) {
		}

		return correcto;
	}

	public ContactoAgenda recibirMensajeContactoDeAgenda(int numMensaje, String[] expectativas) {
		ContactoAgenda tarjeta = null;
		try {
			// Se lee un único mensaje con un contacto de la agenda.
			if (this.estaConectado()) {
				byte[] dato = this.ReceiveData(server);
				if (dato != null) {

					SrvPdaContactoDeAgenda m = new SrvPdaContactoDeAgenda();
					boolean correcto = m.decode(dato);
					if (correcto) {
						// Both the level index and the group index given to ContactoAgenda come
						// from the same getIdNivel value; the expectativas array is passed through
						// unchanged.
						tarjeta = new ContactoAgenda(
								m.getAlias(),
								m.getFoto(),
								m.getNombre(),
								m.getApellidos(),
								m.getIdSala(),
								m.getFecha(),
								m.getVerMasDatos(),
								ContactoAgenda.getIndiceNivel(m.getIdNivel()),
								m.getIdsEspectativas(),
								m.getIdContacto(),
								m.getNotas(),
								m.getNumTarjetasEnv(),
								m.getNumTarjetasRec(),
								ContactoAgenda.getIndiceGrupo(m.getIdNivel()),
								expectativas);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tarjeta;
	}

	/**
	 * Updates the expectation ids for a contact, sent as one string with imei, the notify flag,
	 * CLON and language.
	 */
	public boolean enviarMensajeActualizarEspectativasParaUsuario(int numMensaje, long pIdUsuario, String pPass, String pAliasContacto,
			String pIdsEspectativas, String pImei, boolean pAvisarAOtroUsu) {
		boolean correcto = false;
		try {
			int idioma = Enumerados.Idiomas.INGLES.valor;
			if (Locale.getDefault().getDisplayLanguage().equals("español"))
				idioma = Enumerados.Idiomas.ESPANOL.valor;
			PdaSrvActualizarEspectativasDeUsuario mensajeSR = new PdaSrvActualizarEspectativasDeUsuario((int) pIdUsuario, pPass, pAliasContacto,
					pIdsEspectativas, pImei, pAvisarAOtroUsu, ApplicationState.CLON, idioma);
			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);
			if (server.isConnected()) {
				boolean sendOk = SendData(server, mensajeASN);
				if (sendOk)
					correcto = true;
			}
		} catch (Exception e) {
		}

		return correcto;
	}

	/**
	 * Requests public-profile data by alias using the dedicated PdaSrvDameDatosPerfilPublico
	 * message.
	 */
	public boolean enviarMensajeDameDatosPerfilPublico(int numMensaje, long idUsuarioPet, String aliasAConsultar) {
		boolean correcto = false;
		try {
			PdaSrvDameDatosPerfilPublico mDamePerfil = new PdaSrvDameDatosPerfilPublico(aliasAConsultar, (int) idUsuarioPet);
			byte[] mensajeASN = mDamePerfil.encodeConNumeroDeMensaje(numMensaje);
			if (server.isConnected()) {
				boolean sendOk = SendData(server, mensajeASN);
				if (sendOk)
					correcto = true;
			}
		} catch (Exception e) {
		}

		return correcto;
	}

	/**
	 * Checks contact synchronisation, sending pNumUltimaModificacion cast to int with CLON and
	 * language.
	 */
	public boolean enviarMensajeComprobarSincronizacionDeAgenda(int numMensaje, long pIdUsuario, String pPass, String pImei,
			long pNumUltimaModificacion) {
		boolean correcto = false;
		try {
			int idioma = Enumerados.Idiomas.INGLES.valor;
			if (Locale.getDefault().getDisplayLanguage().equals("español"))
				idioma = Enumerados.Idiomas.ESPANOL.valor;
			PdaSrvComprobarSincronizacionDeAgenda mensajeSR = new PdaSrvComprobarSincronizacionDeAgenda((int) pIdUsuario, pPass, pImei,
					(int) pNumUltimaModificacion, ApplicationState.CLON, idioma);
			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);
			if (this.server.isConnected()) {
				boolean sendOk = SendData(server, mensajeASN);
				if (sendOk)
					correcto = true;
			}
		} catch (Exception e) {
		}

		return correcto;
	}

	/**
	 * Asks for the count of new notifications, sending pIdUltimaNotif cast to int.
	 */
	public boolean enviarMensajeDameNumNotificacionesNuevas(int pNumMensaje, long pIdUsuario, String pPass, long pIdUltimaNotif) {
		boolean correcto = false;
		try {
			PdaSrvDameNumNotificacionesNuevas mensajeSR = new PdaSrvDameNumNotificacionesNuevas((int) pIdUsuario, pPass, (int) pIdUltimaNotif);
			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(pNumMensaje);
			if (server.isConnected()) {
				boolean sendOk = SendData(server, mensajeASN);
				if (sendOk)
					correcto = true;
			}
		} catch (Exception e) {
		}

		return correcto;
	}

	// Para pedir notificaciones que tengan un id entre dos cotas.
	public boolean enviarMensajeDameNotificacionesNuevas(int pNumMensaje, long pIdUsuario, String pPass, int pIdNotifCotaMax, int pIdNotifCotaMin) {
		// Both the parameters and the constructor take the upper bound before the lower one.
		boolean correcto = false;
		try {
			PdaSrvDameNotificacionesNuevas mensajeSR = new PdaSrvDameNotificacionesNuevas((int) pIdUsuario, pPass, pIdNotifCotaMax, pIdNotifCotaMin);
			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(pNumMensaje);
			if (server.isConnected()) {
				boolean sendOk = SendData(server, mensajeASN);
				if (sendOk)
					correcto = true;
			}
		} catch (Exception e) {
		}

		return correcto;
	}

	public ArrayList<Notificacion> recibirMensajesLisNotificaciones(int pNumNotificaciones) {

		// Null is returned for a count of zero or less and when not connected; otherwise up to
		// 1000 frames are read and undecodable ones skipped.
		ArrayList<Notificacion> lisNotificaciones = null;

		if (pNumNotificaciones > 0) {
			// Establezco un máximo de recepción de notificaciones.
			if (pNumNotificaciones > 1000)
				pNumNotificaciones = 1000;

			try {

				if (this.estaConectado()) {

					// Meto en una lista todas las notificaciones que se vayan recibiendo.
					lisNotificaciones = new ArrayList<Notificacion>(pNumNotificaciones);
					byte[] dato = null;
					SrvPdaNotificacion m = new SrvPdaNotificacion();
					// Se leen de forma bloqueante todas las notificaciones a recibir.
					for (int i = 0; i < pNumNotificaciones; i++) {
						dato = this.ReceiveData(server);
						if (dato != null) {
							if (m.decode(dato) == true) {
								Notificacion objNotif = new Notificacion(m.getIdNotif(), m.getTipoNotif2(), m.getMensaje(), m.getFecha(),
										m.getMasDatos(), m.getAlias(), m.getFoto(), m.getNombre(), m.getApellidos(), m.getPerfilVisible(),
										m.getIdSalaDesde());
								lisNotificaciones.add(objNotif);
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}

		return lisNotificaciones;
	}

	/**
	 * Invites one person by phone number; here the constructor takes the language before CLON.
	 */
	public boolean enviarMensajeInvitarAUsuarioPorTelefono(int numMensaje, long pIdUsuario, String pPass, String pTelefono, String pNombre) {
		boolean correcto = false;
		try {
			int idioma = Enumerados.Idiomas.INGLES.valor;
			if (Locale.getDefault().getDisplayLanguage().equals("español"))
				idioma = Enumerados.Idiomas.ESPANOL.valor;

			// Creo mensaje de invitación con el número de teléfono.
			PdaSrvInvitarAUsuariosPorTelefono mensajeSR = new PdaSrvInvitarAUsuariosPorTelefono((int) pIdUsuario, pPass, pTelefono, pNombre, idioma,
					ApplicationState.CLON);
			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);
			if (server.isConnected()) {
				boolean sendOk = SendData(server, mensajeASN);
				if (sendOk)
					correcto = true;
			}
		} catch (Exception e) {
		}

		return correcto;
	}

	/**
	 * Invites by e-mail with the addresses and names each packed into one string; exceptions print
	 * a stack trace.
	 */
	public boolean enviarMensajeInvitarAUsuariosPorCorreo(int numMensaje, long pIdUsuario, String pPass, String pCorreosAInvitar, String pNombres) {
		boolean correcto = false;
		try {
			int idioma = Enumerados.Idiomas.INGLES.valor;
			if (Locale.getDefault().getDisplayLanguage().equals("español"))
				idioma = Enumerados.Idiomas.ESPANOL.valor;

			// Creo mensaje de invitación con los correos.
			PdaSrvInvitarAUsuariosPorCorreo mensajeSR = new PdaSrvInvitarAUsuariosPorCorreo((int) pIdUsuario, pPass, pCorreosAInvitar, idioma,
					pNombres, ApplicationState.CLON);
			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);
			if (server.isConnected()) {
				boolean sendOk = SendData(server, mensajeASN);
				if (sendOk)
					correcto = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return correcto;
	}

	/**
	 * Sends pIdContactoModifAutomatica cast to int, with CLON and language.
	 */
	public boolean enviarMensajeConfirmarDescargaDeContactosPorModifAuto(int numMensaje, long pIdUsuario, String pPass,
			long pIdContactoModifAutomatica) {
		boolean correcto = false;
		try {
			int idioma = Enumerados.Idiomas.INGLES.valor;
			if (Locale.getDefault().getDisplayLanguage().equals("español"))
				idioma = Enumerados.Idiomas.ESPANOL.valor;

			// Creo mensaje de confirmación de la descarga de contactos.
			PdaSrvConfirmarDescargaDeContactosPorModifAuto mensajeSR = new PdaSrvConfirmarDescargaDeContactosPorModifAuto((int) pIdUsuario, pPass,
					(int) pIdContactoModifAutomatica, ApplicationState.CLON, idioma);
			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);
			if (this.server.isConnected()) {
				boolean sendOk = SendData(server, mensajeASN);
				if (sendOk)
					correcto = true;
			}
		} catch (Exception e) {
		}

		return correcto;
	}

	/**
	 * 21-argument overload that also fills pUsuarioTwitter and pUrlLinkedin, which the boxed-Long
	 * overload sends empty.
	 */
	public boolean enviarMensajeCrearTarjeta(int pNumMensaje, long pIdUsuario, String pPass, String pNombreTarjeta, int pTipoTarjeta,
			String pNombre, String pApellidos, String pEmpresa, String pDepartamento, String pPuesto, String pTelTrabajo, String pTelParticular,
			String pFaxTrabajo, String pTelMovil, String pDirTrabajo, String pDirParticular, String pProfesion, String pPaginaWeb, String pEmail,
			String pUsuarioTwitter, String pUrlLinkedin) {
		boolean correcto = false;
		try {

			PdaSrvCrearTarjeta mensajeSR = new PdaSrvCrearTarjeta((int) pIdUsuario, pPass, pNombreTarjeta, pTipoTarjeta, pNombre, pApellidos,
					pEmpresa, pDepartamento, pPuesto, pTelTrabajo, pTelParticular, pFaxTrabajo, pTelMovil, pDirTrabajo, pDirParticular, pProfesion,
					pPaginaWeb, pEmail, pUsuarioTwitter, pUrlLinkedin);
			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(pNumMensaje);
			if (server.isConnected()) {
				boolean sendOk = SendData(server, mensajeASN);
				if (sendOk)
					correcto = true;
			}
		} catch (Exception e) {
		}

		return correcto;
	}

	/**
	 * 22-argument modify overload; unlike the 20-argument one, it forwards pUsuarioTwitter and
	 * pUrlLinkedin in the last two slots.
	 */
	public boolean enviarMensajeModificarTarjeta(int pNumMensaje, long pIdUsuario, String pPass, long pIdTarjetaAModificar,
			String pNombreTarjeta, int pTipoTarjeta, String pNombre, String pApellidos, String pEmpresa, String pDepartamento, String pPuesto,
			String pTelTrabajo, String pTelParticular, String pFaxTrabajo, String pTelMovil, String pDirTrabajo, String pDirParticular,
			String pProfesion, String pPaginaWeb, String pEmail, String pUsuarioTwitter, String pUrlLinkedin) {
		boolean correcto = false;
		try {

			PdaSrvModificarTarjeta mensajeSR = new PdaSrvModificarTarjeta((int) pIdUsuario, pPass, (int) pIdTarjetaAModificar, pNombreTarjeta,
					pTipoTarjeta, pNombre, pApellidos, pEmpresa, pDepartamento, pPuesto, pTelTrabajo, pTelParticular, pFaxTrabajo, pTelMovil,
					pDirTrabajo, pDirParticular, pProfesion, pPaginaWeb, pEmail, pUsuarioTwitter, pUrlLinkedin);
			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(pNumMensaje);
			if (server.isConnected()) {
				boolean sendOk = SendData(server, mensajeASN);
				if (sendOk)
					correcto = true;
			}
		} catch (Exception e) {
		}

		return correcto;
	}

	/**
	 * Requests visits to the user's profile for the given query type.
	 */
	public boolean enviarMensajeDameVisitasAMiUsuario(int pNumMensaje, long pIdUsuario, String pPass, int pTipoConsulta) {
		boolean correcto = false;
		try {

			PdaSrvDameVisitasAUsuario mensajeSR = new PdaSrvDameVisitasAUsuario((int) pIdUsuario, pPass, pTipoConsulta);
			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(pNumMensaje);
			if (server.isConnected()) {
				boolean sendOk = SendData(server, mensajeASN);
				if (sendOk)
					correcto = true;
			}
		} catch (Exception e) {
		}

		return correcto;
	}

	/**
	 * Maps one frame to DatosUsuarioVisita with visit count and last-visit date; null on any
	 * failure.
	 */
	public DatosUsuarioVisita recibirMensajeVisita() {
		DatosUsuarioVisita usuario = null;
		try {
			if (this.estaConectado()) {
				byte[] dato = this.ReceiveData(server);
				if (dato != null) {
					SrvPdaVisitaAUsuario m = new SrvPdaVisitaAUsuario();
					boolean correcto = m.decode(dato);
					if (correcto) {
						usuario = new DatosUsuarioVisita(m.getAlias(), m.getFoto(), m.getNombre(), m.getPerfilVisible(), m.getNumVisitas(),
								m.getFechaUltimaVisita());
					}
				}
			}
		} catch (Exception e) {
		}
		return usuario;
	}

	/**
	 * Both entry-id bounds are cast from long to int, minimum first.
	 */
	public boolean enviarMensajeDameUsuariosConExpectativasSobreMi(int numMensaje, long pIdUsuario, String pPassUsuario, long pMinIdEntrada,
			long pMaxIdEntrada, int pTipoConsulta) {
		boolean correcto = false;
		try {

			// Creo mensaje para pedir los usuarios con expectativas sobre mí (como mucho 20).
			PdaSrvDameExpectAgendaSobreMi mensajeEntrada = new PdaSrvDameExpectAgendaSobreMi((int) pIdUsuario, pPassUsuario, (int) pMinIdEntrada,
					(int) pMaxIdEntrada, pTipoConsulta, 20);
			byte[] mensajeASN = mensajeEntrada.encodeConNumeroDeMensaje(numMensaje);
			if (server.isConnected()) {
				boolean sendOk = SendData(server, mensajeASN);
				if (sendOk)
					correcto = true;
			}
		} catch (Exception e) {
		}
		return correcto;
	}

	/**
	 * Maps one frame to DatosUsuarioConExpectAgenda; null on any failure.
	 */
	public DatosUsuarioConExpectAgenda recibirMensajeListaUsuariosConExpectativas(int numMensaje) {
		DatosUsuarioConExpectAgenda tarjeta = null;
		try {
			if (this.estaConectado()) {
				byte[] dato = this.ReceiveData(server);
				if (dato != null) {
					SrvPdaDatosUsuarioConExpectAgenda m = new SrvPdaDatosUsuarioConExpectAgenda();
					boolean correcto = m.decode(dato);
					if (correcto) {
						tarjeta = new DatosUsuarioConExpectAgenda(m.getIdAgenda(), m.getFecha(), m.getIdSala(), m.getAlias(), m.getFoto(),
								m.getNombre(), m.getApellidos(), m.getMostrarNombre(), m.getPerfilVisible(), m.getIdsExpectativas());
					}
				}
			}
		} catch (Exception e) {
		}
		return tarjeta;
	}

	/**
	 * Adds a named location point with its Wi-Fi list and coordinates; pResetearWifis is forwarded
	 * as given.
	 */
	public boolean enviarMensajeAnadirPuntoWifiASala(int pNumMensaje, int pIdSala, int pIdUsuario, String pPass, String pLisWifis, int pLongitud,
			int pLatitud, String pNombreDelPunto, boolean pResetearWifis) {
		boolean correcto = false;
		try {
			PdaSrvAnadirPuntoConWifisASala mensajeSR = new PdaSrvAnadirPuntoConWifisASala(pIdUsuario, pPass, pIdSala, pLisWifis, pLongitud, pLatitud,
					pNombreDelPunto, pResetearWifis);
			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(pNumMensaje);
			if (server.isConnected()) {
				boolean sendOk = SendData(server, mensajeASN);
				if (sendOk)
					correcto = true;
			}
		} catch (Exception e) {
		}

		return correcto;
	}

	/**
	 * Deletes a location point identified by its Wi-Fi list and name.
	 */
	public boolean enviarMensajeBorrarPuntoWifiDeSala(int pNumMensaje, int pIdSala, int pIdUsuario, String pPass, String pLisWifis,
			String pNombreDelPunto) {
		boolean correcto = false;
		try {
			PdaSrvBorrarPuntoConWifis mensajeSR = new PdaSrvBorrarPuntoConWifis(pIdUsuario, pPass, pIdSala, pLisWifis, pNombreDelPunto);
			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(pNumMensaje);
			if (server.isConnected()) {
				boolean sendOk = SendData(server, mensajeASN);
				if (sendOk)
					correcto = true;
			}
		} catch (Exception e) {
		}

		return correcto;
	}

	/**
	 * Requests a room's location points; pair it with recibirMensajeListaPuntosConWifis.
	 */
	public boolean enviarMensajeDamePuntosWifisDeSala(int pNumMensaje, int pIdSala, int pIdUsuario, String pPass) {
		boolean correcto = false;
		try {
			PdaSrvDamePuntosConWifisDeSala mensajeSR = new PdaSrvDamePuntosConWifisDeSala(pIdUsuario, pPass, pIdSala);
			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(pNumMensaje);
			if (server.isConnected()) {
				boolean sendOk = SendData(server, mensajeASN);
				if (sendOk)
					correcto = true;
			}
		} catch (Exception e) {
		}

		return correcto;
	}

	public ArrayList<UbicacionSala> recibirMensajeListaPuntosConWifis(int pNumPuntosWifis, Activity a) {

		// Null for a count of zero or less; counts above 20 are clamped to 20, a lower cap than
		// the other list readers use.
		ArrayList<UbicacionSala> lisPuntosWifis = null;

		if (pNumPuntosWifis > 0) {
			// Establezco un máximo de recepción de puntos wifis.
			if (pNumPuntosWifis > 20)
				pNumPuntosWifis = 20;

			try {
				lisPuntosWifis = new ArrayList<UbicacionSala>(pNumPuntosWifis);
				if (this.estaConectado()) {
					SrvPdaPuntoConWifisDeSalas m = new SrvPdaPuntoConWifisDeSalas();
					// Se leen de forma bloqueante todos los puntos wifis a recibir.
					for (int i = 0; i < pNumPuntosWifis; i++) {
						boolean correcto = false;
						byte[] dato = this.ReceiveData(server);
						if (dato != null) {
							correcto = m.decode(dato);
							if (correcto) {
								String nombre = m.getNombreDelPunto();
								// El punto "centro" se muestra con el texto traducido.
								if (nombre.equals("centro"))
									nombre = a.getString(R.string.centroSala);
								// Coordinates are taken as doubles through getLongitudDouble and
								// getLatitudDouble.
								UbicacionSala puntoConWifis = new UbicacionSala(m.getIdSala(), nombre, m.getLongitudDouble(), m.getLatitudDouble(),
										m.getLisWifis());
								lisPuntosWifis.add(puntoConWifis);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return lisPuntosWifis;
	}

	/**
	 * Validates a scanned QR code string together with the current coordinates.
	 */
	public boolean enviarMensajeValidarCodigoQR(int numMensaje, long idUsuario, String pass, String codigoQR, int longitud, int latitud) {
		boolean correcto = false;
		try {
			// Creo mensaje para validar el código QR de la sala.
			PdaSrvValidarCodigoQRSala mCerrarSesion = new PdaSrvValidarCodigoQRSala((int) idUsuario, pass, codigoQR, longitud, latitud);
			byte[] mensajeASN = mCerrarSesion.encodeConNumeroDeMensaje(numMensaje);
			if (server.isConnected()) {
				boolean sendOk = SendData(server, mensajeASN);
				if (sendOk)
					correcto = true;
			}
		} catch (Exception e) {
		}
		return correcto;
	}

	/**
	 * Requests a single notification by id, cast to int.
	 */
	public boolean enviarMensajeDameNotificacionConId(int pNumMensaje, long pIdUsuario, String pPass, long pIdNotif) {
		boolean correcto = false;
		try {
			PdaSrvDameNotificacionConId mensajeSR = new PdaSrvDameNotificacionConId((int) pIdUsuario, pPass, (int) pIdNotif);
			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(pNumMensaje);
			if (server.isConnected()) {
				boolean sendOk = SendData(server, mensajeASN);
				if (sendOk)
					correcto = true;
			}
		} catch (Exception e) {
		}

		return correcto;
	}



  ////////////////////////

  //FUNCIONES DE CONEXION CON EL SERVIDOR

  ////////////////////////

  public Notificacion recibirMensajeNotificacion()
  {
    // Reads one notification frame and maps it the same way recibirMensajesLisNotificaciones maps
    // each element; null on any failure.
    Notificacion objNotif = null;
    try
    {
      if (estaConectado())
      {
        byte[] datos = ReceiveData(server);
        if (datos != null)
        {
          SrvPdaNotificacion m = new SrvPdaNotificacion();
          boolean correcto = m.decode(datos);
          if (correcto)
          {
            objNotif
                = new Notificacion(m.getIdNotif(), m.getTipoNotif2(),
                    m.getMensaje(), m.getFecha(), m.getMasDatos(), m.getAlias(),
                    m.getFoto(), m.getNombre(), m.getApellidos(), m.getPerfilVisible(),
                    m.getIdSalaDesde());
          }
        }
      }
    }
    catch (Exception e)
    {
    }
    return objNotif;
  }

  public boolean enviarMensajeVincularCuentaOtraApp(int pNumMensaje,
      long pIdUsuario, String pPass, Enumerados.TipoAppSpotlinker pTipoAppSpot,
      int pTipoAppExterna, String pIdOtraApp, String pTokenOtraApp)
  {
    boolean correcto = false;
    try
    {
      int idioma = Enumerados.Idiomas.INGLES.valor;
      if (Locale.getDefault().getDisplayLanguage().equals("español"))
      {
        idioma = Enumerados.Idiomas.ESPANOL.valor;
      }

      PdaSrvVincularCuentaOtraApp mensajeSR
          = new PdaSrvVincularCuentaOtraApp((int) pIdUsuario,
              pPass, pTipoAppSpot, pTipoAppExterna, pIdOtraApp,
              pTokenOtraApp, idioma);
      byte[] mensajeASN
          = mensajeSR.encodeConNumeroDeMensaje(pNumMensaje);
      // Short-circuiting means SendData runs only when the socket reports connected.
      if (server.isConnected() && SendData(server, mensajeASN))
      {
        correcto = true;
      }
    }
    catch (Exception e)
    {
    }
    return correcto;
  }

  /**
   * Searches for users of another application's network, using the same credentials as the
   * account-link request.
   */
  public boolean enviarMensajeBuscarUsuariosRedSocial(int pNumMensaje,
      long pIdUsuario, String pPass, Enumerados.TipoAppSpotlinker pTipoAppSpot,
      int pTipoAppExterna, String pIdOtraApp, String pTokenOtraApp)
  {
    boolean correcto = false;
    try
    {
      int idioma = Enumerados.Idiomas.INGLES.valor;
      if (Locale.getDefault().getDisplayLanguage().equals("español"))
      {
        idioma = Enumerados.Idiomas.ESPANOL.valor;
      }
      PdaSrvBuscarUsuariosRedSocial mensajeSR
          = new PdaSrvBuscarUsuariosRedSocial((int) pIdUsuario,
              pPass, pTipoAppSpot, pTipoAppExterna, pIdOtraApp,
              pTokenOtraApp, idioma);
      byte[] mensajeASN
          = mensajeSR.encodeConNumeroDeMensaje(pNumMensaje);
      if (server.isConnected() && SendData(server, mensajeASN))
      {
        correcto = true;
      }
    }
    catch (Exception e)
    {
    }
    return correcto;
  }

  /**
   * Enters or leaves several staff rooms at once; pIdsSalas carries the room ids as one string.
   */
  public boolean enviarMensajeEntrarOSalirComoStaff(int numMensaje,
      long pIdUsuario, String pPassUsuario, String pIdsSalas,
      boolean pEntrar, int tipoEntradaASala)
  {
    boolean correcto = false;
    try
    {
      PdaSrvEntrarOSalirDeSalasStaff m
          = new PdaSrvEntrarOSalirDeSalasStaff((int) pIdUsuario,
              pPassUsuario, pIdsSalas, pEntrar, tipoEntradaASala);

      byte[] mensajeASN = m.encodeConNumeroDeMensaje(numMensaje);

      if (server.isConnected() && SendData(server, mensajeASN))
      {
        correcto = true;
      }
    }
    catch (Exception e)
    {
    }
    return correcto;
  }

  public boolean enviarMensajeDameDepartamentosDeSala(int numMensaje,
      long pIdUsuario, String pPassUsuario, long pIdSala)
  {
    boolean correcto = false;
    // The language is picked before the try block; the rest follows the usual build, encode and
    // send steps.
    int idioma = Enumerados.Idiomas.INGLES.valor;
    if (Locale.getDefault().getDisplayLanguage().equals("español"))
    {
      idioma = Enumerados.Idiomas.ESPANOL.valor;
    }
    try
    {
      PdaSrvDameDepartamentosDeSala m
          = new PdaSrvDameDepartamentosDeSala((int) pIdUsuario,
              pPassUsuario, (int) pIdSala, idioma);

      byte[] mensajeASN = m.encodeConNumeroDeMensaje(numMensaje);

      if (server.isConnected() && SendData(server, mensajeASN))
      {
        correcto = true;
      }
    }
    catch (Exception e)
    {
    }
    return correcto;
  }

  /**
   * Null for a count of zero or less, empty when not connected; up to 1000 frames, skipping
   * undecodable ones.
   */
  public ArrayList<Departamento> recibirMensajeListaDepartamentosDeSala(int pNumDep)
  {
    ArrayList<Departamento> lisDepartamentos = null;
    if (pNumDep > 0)
    {
      if (pNumDep > 1000)
      {
        pNumDep = 1000;
      }
      try
      {
        lisDepartamentos = new ArrayList<Departamento>(pNumDep);
        if (estaConectado())
        {
          SrvPdaDepartamento m = new SrvPdaDepartamento();
          for (int i = 0; i
              < pNumDep; i++)
          {
            byte[] datos = ReceiveData(server);
            if (datos != null)
            {
              boolean correcto = m.decode(datos);
              if (correcto)
              {
                Departamento dep = new Departamento(
                    m.getIdDepartamento(), m.getDepartamento());
                lisDepartamentos.add(dep);
              }
            }
          }
        }
      }
      catch (Exception e)
      {
      }
    }
    return lisDepartamentos;
  }

  public boolean enviarMensajeHacerPeticionADepStaff(int numMensaje,
      long pIdUsuario, String pPassUsuario, long pIdDepartamento,
      int pNumHabitacion, String pNombre, String pApellidos, String pPeticion)
  {
    boolean correcto = false;
    int idioma = Enumerados.Idiomas.INGLES.valor;
    if (Locale.getDefault().getDisplayLanguage().equals("español"))
    {
      idioma = Enumerados.Idiomas.ESPANOL.valor;
    }
    try
    {
      // The request type is fixed to TipoPeticion.PETICION; pIdDepartamento is cast to int and
      // placed last.
      PdaSrvHacerPeticionADep m
          = new PdaSrvHacerPeticionADep((int) pIdUsuario, pPassUsuario,
              pNumHabitacion, pNombre, pApellidos, pPeticion,
              Enumerados.TipoPeticion.PETICION.valor, idioma,
              (int) pIdDepartamento);

      byte[] mensajeASN = m.encodeConNumeroDeMensaje(numMensaje);

      if (server.isConnected() && SendData(server, mensajeASN))
      {
        correcto = true;
      }
    }
    catch (Exception e)
    {
    }
    return correcto;
  }

  public boolean enviarMensajeDamePeticionesDeStaff(int numMensaje,
      long pIdUsuario, String pPassUsuario, long pIdPetCotaMin,
      long pIdPetCotaMax, int pFiltroEstadosPeticion)
  {
    boolean correcto = false;
    try
    {
      // The constructor takes the upper bound before the lower one, the reverse of the parameters.
      PdaSrvDamePeticionesDeStaff m
          = new PdaSrvDamePeticionesDeStaff((int) pIdUsuario, pPassUsuario,
              (int) pIdPetCotaMax, (int) pIdPetCotaMin, pFiltroEstadosPeticion);

      byte[] mensajeASN = m.encodeConNumeroDeMensaje(numMensaje);

      if (server.isConnected() && SendData(server, mensajeASN))
      {
        correcto = true;
      }
    }
    catch (Exception e)
    {
    }
    return correcto;
  }

  public boolean enviarMensajeDamePeticionesDeUsuario(int numMensaje,
      long pIdUsuario, String pPassUsuario, long pIdPetCotaMin, long pIdPetCotaMax)
  {
    boolean correcto = false;
    try
    {
      // Same bound order swap as in enviarMensajeDamePeticionesDeStaff.
      PdaSrvDamePeticionesDeUsuario m
          = new PdaSrvDamePeticionesDeUsuario((int) pIdUsuario, pPassUsuario,
              (int) pIdPetCotaMax, (int) pIdPetCotaMin);

      byte[] mensajeASN = m.encodeConNumeroDeMensaje(numMensaje);

      if (server.isConnected() && SendData(server, mensajeASN))
      {
        correcto = true;
      }
    }
    catch (Exception e)
    {
    }
    return correcto;
  }

  /**
   * Null for a count of zero or less; up to 1000 frames, each decoded with one reused
   * SrvPdaPeticionesStaff.
   */
  public ArrayList<PeticionStaff> recibirMensajeListaPeticionesStaff(int pNumPet)
  {
    ArrayList<PeticionStaff> lisPeticiones = null;
    if (pNumPet > 0)
    {
      if (pNumPet > 1000)
      {
        pNumPet = 1000;
      }
      try
      {
        lisPeticiones = new ArrayList<PeticionStaff>(pNumPet);
        if (estaConectado())
        {
          SrvPdaPeticionesStaff m = new SrvPdaPeticionesStaff();
          for (int i = 0; i
              < pNumPet; i++)
          {
            byte[] datos = ReceiveData(server);
            if (datos != null)
            {
              boolean correcto = m.decode(datos);
              if (correcto)
              {
                PeticionStaff dep = new PeticionStaff(
                    m.getIdPeticion(), m.getAlias(), m.getFotoUsuario(),
                    m.getFecha(), m.getNumHabitacion(), m.getNombre(),
                    m.getApellidos(), m.getPeticion(), m.getTipoPeticion(),
                    m.getEstadoPeticion(), m.getRespuestas(), m.getIdDepartamento(),
                    m.getDepartamento(), m.getGestionadaPorMi(),
                    m.getTieneCheckin(), m.getIdSala());
                lisPeticiones.add(dep);
              }
            }
          }
        }
      }
      catch (Exception e)
      {
      }
    }
    return lisPeticiones;
  }

  /**
   * Updates a request's state with pRespuestaRapida; forzarActualizacion is forwarded as given.
   */
  public boolean enviarMensajeGestionarPeticionDeStaff(int numMensaje,
      long pIdUsuario, String pPassUsuario, long pIdPeticion,
      String pRespuestaRapida, int pEstadoPeticion, boolean forzarActualizacion)
  {
    boolean correcto = false;
    try
    {
      PdaSrvGestionarPeticionStaff m
          = new PdaSrvGestionarPeticionStaff((int) pIdUsuario, pPassUsuario,
              (int) pIdPeticion, pRespuestaRapida, pEstadoPeticion,
              forzarActualizacion);

      byte[] mensajeASN = m.encodeConNumeroDeMensaje(numMensaje);

      if (server.isConnected() && SendData(server, mensajeASN))
      {
        correcto = true;
      }
    }
    catch (Exception e)
    {
    }
    return correcto;
  }

  /**
   * Registers a check-in for the user named by pAliasParaCheckin, with room number, names,
   * departure date and idPeticion.
   */
  public boolean enviarMensajeAnadirCheckinUsuario(int numMensaje,
      long pIdUsuario, String pPassUsuario, long pIdSala,
      String pAliasParaCheckin, int pNumHabitacion, String pNombre,
      String pApellidos, Date pFechaSalida, int idPeticion)
  {
    boolean correcto = false;
    try
    {
      PdaSrvAnadirCheckinUsuario m
          = new PdaSrvAnadirCheckinUsuario((int) pIdUsuario,
              pPassUsuario, (int) pIdSala, pAliasParaCheckin,
              pNumHabitacion, pNombre, pApellidos, pFechaSalida, idPeticion);

      byte[] mensajeASN = m.encodeConNumeroDeMensaje(numMensaje);

      if (server.isConnected() && SendData(server, mensajeASN))
      {
        correcto = true;
      }
    }
    catch (Exception e)
    {
    }
    return correcto;
  }

  /**
   * Requests the caller's own check-in data for a room.
   */
  public boolean enviarMensajeDameDatosCheckin(int numMensaje,
      long pIdUsuario, String pPassUsuario, long pIdSala)
  {
    boolean correcto = false;
    try
    {
      PdaSrvDameDatosCheckinUsuario m
          = new PdaSrvDameDatosCheckinUsuario(
              (int) pIdUsuario, pPassUsuario, (int) pIdSala);

      byte[] mensajeASN = m.encodeConNumeroDeMensaje(numMensaje);

      if (server.isConnected() && SendData(server, mensajeASN))
      {
        correcto = true;
      }
    }
    catch (Exception e)
    {
    }
    return correcto;
  }

  /**
   * Maps one frame to DatosCheckin; null on any failure.
   */
  public DatosCheckin recibirDatosCheckin(int numMensaje)
  {
    DatosCheckin objDatosCheckin = null;
    try
    {
      if (estaConectado())
      {
        byte[] datos = ReceiveData(server);
        if (datos != null)
        {
          SrvPdaDatosCheckin m = new SrvPdaDatosCheckin();
          boolean correcto = m.decode(datos);
          if (correcto)
          {
            objDatosCheckin
                = new DatosCheckin(m.getNumHabitacion(), m.getNombre(),
                    m.getApellidos(), m.getFechaSalida());
          }
        }
      }
    }
    catch (Exception e)
    {
    }
    return objDatosCheckin;
  }

  /**
   * Requests checked-in users, sending the minimum and maximum room numbers.
   */
  public boolean enviarMensajeDameUsuariosConCheckin(int numMensaje,
      long pIdUsuario, String pPassUsuario, long pIdSala,
      int numHabitacionMin, int numHabitacionMax)
  {
    boolean correcto = false;
    try
    {
      PdaSrvDameUsuariosConCheckin m
          = new PdaSrvDameUsuariosConCheckin((int) pIdUsuario,
              pPassUsuario, (int) pIdSala, numHabitacionMin, numHabitacionMax);

      byte[] mensajeASN = m.encodeConNumeroDeMensaje(numMensaje);

      if (server.isConnected() && SendData(server, mensajeASN))
      {
        correcto = true;
      }
    }
    catch (Exception e)
    {
    }
    return correcto;
  }

  /**
   * Never returns null: an empty list for a count of zero or less or without a connection;
   * otherwise up to 1000 frames.
   */
  public ArrayList<UsuarioCheckin> recibirMensajeListaUsuariosCheckin(int pNumPet)
  {
    ArrayList<UsuarioCheckin> lisUsuariosCheckin
        = new ArrayList<UsuarioCheckin>();
    if (pNumPet > 0)
    {
      if (pNumPet > 1000)
      {
        pNumPet = 1000;
      }
      try
      {
        lisUsuariosCheckin = new ArrayList<UsuarioCheckin>(pNumPet);
        if (estaConectado())
        {
          SrvPdaUsuarioCheckin m = new SrvPdaUsuarioCheckin();
          for (int i = 0; i
              < pNumPet; i++)
          {
            byte[] datos = ReceiveData(server);
            if (datos != null)
            {
              boolean correcto = m.decode(datos);
              if (correcto)
              {
                UsuarioCheckin usu = new UsuarioCheckin(m.getAlias(),
                    m.getFotoUsuario(), m.getNumHabitacion(), m.getNombre(),
                    m.getApellidos(), m.getFechaEntrada(), m.getFechaSalida());
                lisUsuariosCheckin.add(usu);
              }
            }
          }
        }
      }
      catch (Exception e)
      {
      }
    }
    return lisUsuariosCheckin;
  }

  /**
   * Silences staff requests for pNumHoras, cast to int.
   */
  public boolean enviarMensajeSilenciarPeticionesStaff(int numMensaje,
      long pIdUsuario, String pPassUsuario, long pNumHoras)
  {
    boolean correcto = false;
    try
    {
      PdaSrvSilenciarPeticionesStaff m
          = new PdaSrvSilenciarPeticionesStaff((int) pIdUsuario,
              pPassUsuario, (int) pNumHoras);

      byte[] mensajeASN = m.encodeConNumeroDeMensaje(numMensaje);

      if (server.isConnected() && SendData(server, mensajeASN))
      {
        correcto = true;
      }
    }
    catch (Exception e)
    {
    }
    return correcto;
  }

  /**
   * Requests the user's staff regions.
   */
  public boolean enviarMensajeDameRegionesDeStaff(int numMensaje,
      long pIdUsuario, String pPassUsuario)
  {
    boolean correcto = false;
    try
    {
      PdaSrvDameRegionesDeStaff m
          = new PdaSrvDameRegionesDeStaff((int) pIdUsuario,
              pPassUsuario);

      byte[] mensajeASN = m.encodeConNumeroDeMensaje(numMensaje);

      if (server.isConnected() && SendData(server, mensajeASN))
      {
        correcto = true;
      }
    }
    catch (Exception e)
    {
    }
    return correcto;
  }

  /**
   * An empty list for no count or no connection; up to 1000 frames, each mapped to
   * RegionSalaStaff.
   */
  public ArrayList<RegionSalaStaff> recibirMensajeListaRegionesStaff(int pNumReg)
  {
    ArrayList<RegionSalaStaff> lisRegiones = new ArrayList<RegionSalaStaff>();
    if (pNumReg > 0)
    {
      if (pNumReg > 1000)
      {
        pNumReg = 1000;
      }
      try
      {
        lisRegiones = new ArrayList<RegionSalaStaff>(pNumReg);
        if (estaConectado())
        {
          SrvPdaRegionStaff m = new SrvPdaRegionStaff();
          for (int i = 0; i
              < pNumReg; i++)
          {
            byte[] datos = ReceiveData(server);
            if (datos != null)
            {
              boolean correcto = m.decode(datos);
              if (correcto)
              {
                RegionSalaStaff obj = new RegionSalaStaff(m.getIdSala(),
                    m.getNombre(), m.getFotoSala(), m.getFotoFondo(),
                    m.getDescripcion(), m.getLongitud(), m.getLatitud(),
                    m.getRadio());
                lisRegiones.add(obj);
              }
            }
          }
        }
      }
      catch (Exception e)
      {
      }
    }
    return lisRegiones;
  }

  /**
   * Requests another user's check-in data by alias, from the staff side.
   */
  public boolean enviarMensajeDameDatosCheckinDesdeStaff(int numMensaje,
      long pIdUsuario, String pPassUsuario, long pIdSala, String alias)
  {
    boolean correcto = false;
    try
    {
      PdaSrvDameDatosCheckinDesdeStaff m
          = new PdaSrvDameDatosCheckinDesdeStaff((int) pIdUsuario, pPassUsuario,
              (int) pIdSala, alias);

      byte[] mensajeASN = m.encodeConNumeroDeMensaje(numMensaje);

      if (server.isConnected() && SendData(server, mensajeASN))
      {
        correcto = true;
      }
    }
    catch (Exception e)
    {
    }
    return correcto;
  }

  /**
   * pDesdeGestionStaff is forwarded as given along with the request id.
   */
  public boolean enviarMensajeDameDatosPeticionStaff(int numMensaje,
      long pIdUsuario, String pPassUsuario, long pIdPeticion, boolean pDesdeGestionStaff)
  {
    boolean correcto = false;
    try
    {
      PdaSrvDameDatosPeticionADep m
          = new PdaSrvDameDatosPeticionADep((int) pIdUsuario, pPassUsuario,
              (int) pIdPeticion, pDesdeGestionStaff);

      byte[] mensajeASN = m.encodeConNumeroDeMensaje(numMensaje);

      if (server.isConnected() && SendData(server, mensajeASN))
      {
        correcto = true;
      }
    }
    catch (Exception e)
    {
    }
    return correcto;
  }

  /**
   * Decodes a single reply with the same SrvPdaPeticionesStaff mapping used by
   * recibirMensajeListaPeticionesStaff.
   */
  public PeticionStaff recibirDatosPeticionADep(int numMensaje)
  {
    PeticionStaff objPet = null;
    try
    {
      if (estaConectado())
      {
        byte[] datos = ReceiveData(server);
        if (datos != null)
        {
          SrvPdaPeticionesStaff m = new SrvPdaPeticionesStaff();
          boolean correcto = m.decode(datos);
          if (correcto)
          {
            objPet = new PeticionStaff(
                m.getIdPeticion(), m.getAlias(), m.getFotoUsuario(),
                m.getFecha(), m.getNumHabitacion(), m.getNombre(),
                m.getApellidos(), m.getPeticion(), m.getTipoPeticion(),
                m.getEstadoPeticion(), m.getRespuestas(), m.getIdDepartamento(),
                m.getDepartamento(), m.getGestionadaPorMi(),
                m.getTieneCheckin(), m.getIdSala());
          }
        }
      }
    }
    catch (Exception e)
    {
    }
    return objPet;
  }

  /**
   * Extended mapping that adds the staff member's alias, names and picture; the id is boxed with
   * Long.valueOf.
   */
  public PeticionStaffDetallada recibirDatosPeticionADepDetallada(int numMensaje)
  {
    PeticionStaffDetallada objPet = null;
    try
    {
      if (estaConectado())
      {
        byte[] datos = ReceiveData(server);
        if (datos != null)
        {
          SrvPdaPeticionesStaffDetallada m = new SrvPdaPeticionesStaffDetallada();
          boolean correcto = m.decode(datos);
          if (correcto)
          {
            objPet = new PeticionStaffDetallada(Long.valueOf(m.getIdPeticion()),
                m.getAlias(), m.getFotoUsuario(), m.getFecha(),
                m.getNumHabitacion(), m.getNombre(), m.getApellidos(),
                m.getPeticion(), m.getTipoPeticion(), m.getEstadoPeticion(),
                m.getRespuestas(), m.getIdDepartamento(), m.getDepartamento(),
                m.getGestionadaPorMi(), m.getTieneCheckin(), m.getIdSala(),
                m.getAliasStaff(), m.getNombreStaff(), m.getApellidosStaff(),
                m.getFotoStaff());
          }
        }
      }
    }
    catch (Exception e)
    {
    }
    return objPet;
  }

  /**
   * Searches rooms by keyword within id bounds and around the coordinates, for the given app type.
   */
  public boolean enviarMensajeBuscarSalasConClave(int pNumMensaje,
      long pIdUsuario, Enumerados.TipoAppSpotlinker pTipoAppSpot,
      String pClaveBusq, int pIdSalaCotaMin, int pIdSalaCotaMax, int pLongitud,
      int pLatitud)
  {
    boolean correcto = false;
    try
    {
      PdaSrvBuscarSalasPorClave mensajeSR
          = new PdaSrvBuscarSalasPorClave((int) pIdUsuario, pTipoAppSpot,
              pClaveBusq, pIdSalaCotaMin, pIdSalaCotaMax, pLongitud,
              pLatitud);
      byte[] mensajeASN
          = mensajeSR.encodeConNumeroDeMensaje(pNumMensaje);
      if (server.isConnected() && SendData(server, mensajeASN))
      {
        correcto = true;
      }
    }
    catch (Exception e)
    {
    }
    return correcto;
  }

}
