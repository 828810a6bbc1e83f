/*
 * Opens a TCP connection to the server whose address and port are read from ApplicationState at
 * construction, and exchanges AES-encrypted frames over it, each a 4-byte length header followed
 * by the encrypted body. The send methods build a protocol message carrying a message number,
 * encode it and pass it to SendData; the receive methods call ReceiveData and decode the plain
 * bytes into a message object. All of them share the socket, the buffered streams and one
 * EncriptacionAES instance, so the constructor must have connected before any exchange, and
 * desconectarConServidor ends the session. Failures are logged and reported as false, -1 or null
 * instead of being thrown.
 */
package conexion;

import android.app.Activity;
import android.util.Log;

import evneLio.com.es.ApplicationState;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import selriVik.Conversiones;
import selriVik.MensajeConEntero;
import selriVik.PdaSrvActivarUsuario;
import selriVik.PdaSrvConsultarIPsServidores;
import selriVik.SrvPdaDatosIPsServidores;

import util.EncriptacionAES;

public class ConexionIP
{
	/**
	 * Created by conectarConServidor; if that connect fails it stays an unconnected Socket, so
	 * estaConectado reports false.
	 */
	Socket server = null;
	byte[] data = new byte[1024];
	private String strIP;
	private int numPuerto;
	private EncriptacionAES aes;
	/**
	 * Buffered wrappers over the socket streams, shared by ReceiveData and SendData; they stay
	 * null when the constructor fails.
	 */
	private InputStream entrada;
	private OutputStream salida;
	
	public ConexionIP (Activity actividad)
	{
		try
		{
			this.strIP = ApplicationState.strIPServidorIP;
			this.numPuerto = ApplicationState.numPuertoIP;
			conectarConServidor(actividad);
			this.aes = new EncriptacionAES();
			
			// On an unconnected socket this throws, which the catch below prints, leaving entrada
			// and salida null.
			this.entrada = new BufferedInputStream(server.getInputStream());
			this.salida = new BufferedOutputStream(server.getOutputStream());
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private boolean conectarConServidor (Activity actividad)
	{
		boolean conectado = false;
		try 
		{			
			SocketAddress sockaddr = new InetSocketAddress(strIP, numPuerto);
			server = new Socket();
			// Waits at most 5000 ms; a timeout or refusal is caught and the method returns false,
			// which the constructor does not check.
			server.connect(sockaddr, 5000);
			conectado = true;

		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return conectado;
	}
	
	//Lee una cabecera de 4 bytes con el tamaño y despues el mensaje cifrado
	public byte[] ReceiveData (Socket sock)
	{
	    int dataLeft;
	    int totalRecv = 0;
	    byte [] dataSize = new byte [4];
	    
	    try
	    {
		    int leidos = 0;
		    // A single read may return fewer than 4 bytes, so this loops until the whole header is
		    // in; end of stream returns null.
		    while (leidos < 4)
		    {
		        int n = entrada.read(dataSize, leidos, 4 - leidos);
		        if (n < 0)
		        {
		            return null;
		        }
		        leidos += n;
		    }
		    
		    int size = Conversiones.byteArrayToInt(dataSize);
	
		    if (size < 0)
		    {
		        return null;
		    }
	
		    dataLeft = size;
		   
		    byte[] bloque = new byte[1024];
		    // Reads the body in chunks of at most 1024 bytes and never past dataLeft, so the next
		    // frame's header is not consumed; for size 2500 the reads are 1024, 1024 and 452.
		    ByteArrayOutputStream acumulado = new ByteArrayOutputStream(Math.min(size, bloque.length));
		    while (totalRecv < size) 
		    {
		        int recv = entrada.read(bloque, 0, Math.min(bloque.length, dataLeft));
		        if (recv <= 0) 
		        {
		            break;
		        }
		        acumulado.write(bloque, 0, recv);
		        totalRecv += recv;
		        dataLeft -= recv;
		    }
		    
		    // The stream ended before the declared size was reached, so the partial body is
		    // discarded.
		    if (totalRecv < size) 
		    {
		        return null;
		    }
		    
		    //Desencriptamos
		    dataSize = aes.desencriptarAES(acumulado.toByteArray());
		    
	    }catch(Exception e){
	    	e.printStackTrace();
	    	return null;
	    }
	    
	    return dataSize;
	}
	
	//Envia una cabecera de 4 bytes con el tamaño y despues el mensaje cifrado
	public boolean SendData(Socket sock, byte[] dataSinAES)
	{
	    int dataLeft;
	    int total = 0;
	    boolean enviado = false;
	    
	    //Cifrar
	    byte[] data = aes.encriptarAES(dataSinAES);
	    
	    dataLeft = data.length;
	    int size = dataLeft;  
	    byte[] dataSize = Conversiones.intToByteArray(size);
	
		try
		{
			// The header carries the encrypted length, not the plain length, matching what
			// ReceiveData expects before decrypting.
			salida.write(dataSize);	
		    while (total < size) 
		    {
		    	salida.write(data, total, dataLeft);
		    	salida.flush();
		        total += data.length;
		        dataLeft -= data.length;
		    }
		    
		    if (total == data.length)
		    {
		    	enviado = true;
		    }
		    
		}catch(Exception e){
			e.printStackTrace();
		    
		}

		return enviado;
		
	}
	 
	public byte[] anadirNumMensajeAMensaje(byte[] mensaje, int numMensaje)
	{
		byte[] NUMEROMENSAJEyASN = null;
		try
		{
			// The result is the 5-byte number prefix plus the message, so a 10-byte message gives
			// 15 bytes; a null message throws, is caught and yields null.
			NUMEROMENSAJEyASN = new byte[mensaje.length+5];
			byte[] numeroMensaje = Conversiones.intToByteArray(numMensaje);
			int indiceNUMEROMENSAJEyASN = 0;
			
			//introducimos el numero de mensaje
			for (int z=4; z>=0; z--)
			{
				if (z < numeroMensaje.length)
				{
					NUMEROMENSAJEyASN[indiceNUMEROMENSAJEyASN] = numeroMensaje[z];
				}else{
					NUMEROMENSAJEyASN[indiceNUMEROMENSAJEyASN] = 0x00;
				}
				
				indiceNUMEROMENSAJEyASN++;
			}
			
			//introducimos el mensaje ASN
			for (int z=0; z<mensaje.length; z++)
			{
				NUMEROMENSAJEyASN[z+5] = mensaje[z];
			}
			
		}catch(Exception ex){
			NUMEROMENSAJEyASN = null;
			Log.v("SPOTLINKER", "ERROR, No se ha podido introducir el numero de mensaje al mensaje: anadirNumMensajeAMensaje()", ex);
		}

		return NUMEROMENSAJEyASN;
	}
	
	public boolean enviarMensajeValidarUsuario(int numMensaje, long idUsuario, String codigo)
	{
		boolean correcto = false;
		try{
			// The cast to int keeps only the low 32 bits of idUsuario.
			PdaSrvActivarUsuario mensajeSR = new PdaSrvActivarUsuario((int)idUsuario, codigo);
			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);
			
			// If the constructor failed, server may be null; the resulting exception is caught and
			// the method returns false.
			if (server.isConnected())
			{
				if (SendData(server, mensajeASN))
				{
					correcto= true;
				}else{
					//el mensaje no ha llegado, no lo podemos enviar
					Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje enviarMensajeValidarUsuario");
				}
			}
				
		}catch(Exception ex){
			Log.v("SPOTLINKER", "Excepcion, excepcion en enviarMensajeValidarUsuario: ", ex);		
		}
		
		return correcto;
	}
	
	public boolean estaConectado ()
	{
		boolean estaConectado = false;

		if (server != null)
		{
			// isConnected stays true after the socket is closed once it had connected, so this
			// reports whether a connection was ever made.
			estaConectado = server.isConnected();
		}
		
		return estaConectado;
	}
	
	public boolean desconectarConServidor ()
	{
		boolean desconectado = false;
		
		if (server != null){
			if (!estaConectado())
			{
				desconectado = true;
			}else{
				try{
					// Input is shut down before output, then the socket is closed; if any step
					// throws, close is retried and false is returned.
					server.shutdownInput();
					server.shutdownOutput();
					server.close();
					
					desconectado = true;
					
				}catch(Exception ex){
					Log.v("SPOTLINKER", "Excepcion al desconectar con el servidor: ", ex);
					try{
						server.close();
					}catch(Exception exCierre){
					}
					desconectado = false;
				}
			}
		}
		
		return desconectado;
	}
	
	public int recibirMensajeConNumero (int numMensaje)
	{
		// Stays -1 when not connected, when nothing is received or when decoding fails.
		int numeroMensaje = -1;
		
		try{
			if (estaConectado())
			{
				byte [] datos = ReceiveData(server);
				if (datos != null)
				{
					MensajeConEntero mensaje = new MensajeConEntero();
					boolean correcto = mensaje.decode(datos);
					if (correcto)
					{
						numeroMensaje = mensaje.getNumEntero().getValorEntero();
					}
				}
			}
		
		}catch(Exception ex){
			Log.v("SPOTLINKER", "Excepcion al recibir el numero: recibirMensajeConNumero()", ex);
		}

		return numeroMensaje;
	}
	
	public boolean enviarMensajeConsultarIPsServidores(int numMensaje, long idUsuario)
	{
		boolean correcto = false;
		try{
			PdaSrvConsultarIPsServidores mDamePerfil = new PdaSrvConsultarIPsServidores((int)idUsuario);
			byte[] mensajeASN = mDamePerfil.encodeConNumeroDeMensaje(numMensaje);
			
			if (server.isConnected())
			{
				if (SendData(server, mensajeASN))
				{
					correcto= true;
				}else{
					//el mensaje no ha llegado, no lo podemos enviar
					Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje PdaSrvConsultarIPsServidores");
				}
			}
				
		}catch(Exception ex){
			Log.v("SPOTLINKER", "Excepcion, excepcion en enviarMensajeConsultarIPsServidores: ", ex);		
		}
		
		return correcto;
	}
	
	public SrvPdaDatosIPsServidores recibirDatosIPsServidores (int numMensaje)
	{
		// Stays null unless a frame was received and decrypted.
		SrvPdaDatosIPsServidores datosUsuario = null;
		
		try{
			if (estaConectado())
			{
				byte [] datos = ReceiveData(server);
				if (datos != null)
				{
					datosUsuario = new SrvPdaDatosIPsServidores();
					datosUsuario.decode(datos);

				}
			}
		
		}catch(Exception e){
			Log.v("SPOTLINKER", "Excepcion en SrvPdaDatosIPsServidores " , e);
		}

		return datosUsuario;
	}

}
