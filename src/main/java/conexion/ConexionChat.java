/*
 * Keeps one TCP socket to the chat server and exchanges length-prefixed, AES-encrypted frames over
 * it. The constructors read the server address and ports from ApplicationState, connect on the
 * port chosen by TipoConexion, create the cipher and wrap the socket streams in buffered streams;
 * any failure there is swallowed and leaves the streams null. Each enviarMensaje* method builds a
 * ralleNo request object, encodes it with a message number and passes the bytes to SendData, which
 * encrypts them and writes a 4-byte length header followed by the payload. The receive methods go
 * the other way through ReceiveData and leerDatos, then decrypt. socketChat, entrada, salida and
 * aes are shared by all of these, so a constructor or reconectarConServidor must have built the
 * streams before any send or receive can succeed.
 */
package conexion;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import evneLio.com.es.ApplicationState;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import ralleNo.CliSrvActualizarDatosUsuario;
import ralleNo.CliSrvActualizarTokenPushDeUsuario;
import ralleNo.CliSrvActualizarUsuarios;
import ralleNo.CliSrvCambiarEstadoSala;
import ralleNo.CliSrvCerrarSesion;
import ralleNo.CliSrvConexionASalaSinEntrar;
import ralleNo.CliSrvConsultarUsuariosEnSalaDeZona;
import ralleNo.CliSrvDesconectarDeSala;
import ralleNo.CliSrvDesconectarDeTodasLasSalas;
import ralleNo.CliSrvEnviarAvisoAUsuariosDeSala;
import ralleNo.CliSrvEnviarMensajeATodos;
import ralleNo.CliSrvEnviarMensajeAUsuario;
import ralleNo.CliSrvEnviarMensajeDeAviso;

import selriVik.Conversiones;
import selriVik.MensajeConEntero;

import util.EncriptacionAES;

public class ConexionChat
{
  /**
   * Picks the port in conectarConServidor: SOCK_ENTRADA_CHAT uses numPuertoEntradaChat and any
   * other value uses numPuertoPeticionesChat.
   */
  public static enum TipoConexion {SOCK_ENTRADA_CHAT, SOCK_PETICION_CHAT};
  /**
   * Numeric codes 1 and 2 that pair with the enum names; the connection logic in this class
   * compares the enum, not these ints.
   */
  public final int SOCK_ENTRADA_CHAT = 1;
  public final int SOCK_PETICION_CHAT = 2;

  /**
   * Created just before the connect attempt, so after a failed connect it is non-null but
   * unconnected, which is exactly the state reconectarConServidor retries.
   */
  public Socket socketChat = null;

  byte[] data = new byte[1024];
  private TipoConexion tipoConexion = TipoConexion.SOCK_ENTRADA_CHAT;

  private String strIP;
  private int numPuertoPeticionesChat;
  private int  numPuertoEntradaChat;
  private EncriptacionAES aes;
  /**
   * Every read and write goes through entrada and salida, not through the Socket argument that
   * SendData and ReceiveData receive, so these must be rebuilt whenever socketChat is replaced.
   */
  private InputStream entrada;
  private OutputStream salida;

  public ConexionChat(final TipoConexion tipo, Activity activity)
  {
    tipoConexion = tipo;

    try
    {
      strIP = ApplicationState.strIPServidorChat;
      numPuertoPeticionesChat =  ApplicationState.numPuertoPeticionesChat;
      numPuertoEntradaChat    =  ApplicationState.numPuertoEntradaChat;
      // The order matters: connect first, then the cipher, then the streams. If the connect
      // failed, getInputStream on the unconnected socket throws, the empty catch swallows it, and
      // the object is left with aes set but entrada and salida null.
      conectarConServidor(activity);
      aes = new EncriptacionAES();
      entrada = new BufferedInputStream(socketChat.getInputStream());
      salida  = new BufferedOutputStream(socketChat.getOutputStream());
    }
    catch (Exception ex)
    {
    }
  }
    /**
     * Same as the Activity constructor.
     */
    public ConexionChat(final TipoConexion tipo,final Context context) {
        tipoConexion = tipo;

        try {
            strIP = ApplicationState.strIPServidorChat;
            numPuertoPeticionesChat = ApplicationState.numPuertoPeticionesChat;
            numPuertoEntradaChat = ApplicationState.numPuertoEntradaChat;

            // The Context variant has no Activity, so it passes null down the same connect path.
            conectarConServidor(null);
            aes = new EncriptacionAES();

            entrada = new BufferedInputStream(socketChat.getInputStream());
            salida = new BufferedOutputStream(socketChat.getOutputStream());

        } catch (Exception ex) {
        }
    }

  private  boolean conectarConServidor(Activity activity)
  {
    int puerto = 0;
    if (tipoConexion == TipoConexion.SOCK_ENTRADA_CHAT)
    {
      puerto = numPuertoEntradaChat;
    }
    else
    {
      puerto = numPuertoPeticionesChat;
    }
    return conectarConServidorChat(puerto,activity);
  }

  private boolean conectarConServidorChat(final int numPuerto, Activity activity)
  {
    boolean correcto = false;

    try
    {
          // The address is built from strIP, which may be a host name; if it cannot be resolved,
          // connect throws, the catch prints the trace, and the method returns false.
          SocketAddress sockaddr = new InetSocketAddress(strIP, numPuerto);
          socketChat = new Socket();
          // The 3000 ms timeout only bounds connection setup; no read timeout is set here, so
          // later reads in leerDatos block until data or end of stream.
          socketChat.connect(sockaddr, 3000);
          correcto = true;
    }
    catch (Exception ex)
    {
    	ex.printStackTrace();
    	correcto = false;
    }
    
    return correcto;
  }

  /**
   * Returns false without trying when socketChat is null, and returns true without touching the
   * streams when the socket already reports connected. Only an unconnected socket triggers a new
   * connect followed by new streams.
   */
  public boolean reconectarConServidor(Activity activity)
  {
    boolean correcto = false;

    if (socketChat != null)
    {
      if (!socketChat.isConnected())
      {
        correcto = conectarConServidor(activity);
        if (correcto)
        {
          try
          {
            // The old entrada and salida wrap the previous socket's streams, so they are replaced
            // here; if that throws, the call reports false even though the connect succeeded.
            entrada = new BufferedInputStream(socketChat.getInputStream());
            salida  = new BufferedOutputStream(socketChat.getOutputStream());
          }
          catch (IOException ex)
          {
            correcto = false;
          }
        }
      }
      else
      {
        correcto = true;
      }
    }
    return correcto;
  }

  /**
   * Unlike the other senders, this one has no isConnected check. A write failure inside SendData
   * gives false, and an exception from encoding or encryption is logged here and also gives false.
   */
  public boolean enviarMensajeConNumero(final int numeroAEnviar, final int numMensaje)
  {
    boolean correcto = false;

    try
    {
      MensajeConEntero mens = new MensajeConEntero(numeroAEnviar);
      byte[] mensajeASNconNum = mens.encodeConNumeroDeMensaje(numMensaje);

      correcto = SendData(socketChat, mensajeASNconNum);
    }
    catch (Exception ex)
    {
      Log.v("SPOTLINKER","Excepcion, No se ha podido enviar el mensaje con el Numero", ex);
    }
    return correcto;
  }

  public int recibirMensajeConNumero()
  {
    // -5 is the fallback result when not connected, when no frame arrived, when decoding fails or
    // on an exception; a decoded negative value is returned as is and cannot be told apart by sign
    // alone.
    int numeroRecibido = -5;
    byte[] datos = null;
    boolean correcto = false;
    try
    {
      if(estaConectado())
      {
        datos = ReceiveData(socketChat);

        if(datos != null)
        {
          MensajeConEntero mensaje = new MensajeConEntero();

          correcto = mensaje.decode(datos);
          if (correcto)
          {
            numeroRecibido = mensaje.getNumEntero().getValorEntero();
          }
        }

      }
      else
        Log.v("SPOTLINKER", "%%%%%%%%%%%%% HA PERDIDO LA CONEXION %%%%%%%%%%%%%%");
    }
    catch (Exception ex)
    {
      Log.v("SPOTLINKER","Error al recibir el mensaje del socketChat",ex);
    }

    // The dump appears only for a negative result with data present. It prints each decrypted byte
    // as a signed int, so bytes 0x01 and 0xFF appear as "[1,-1,]".
    if (numeroRecibido < 0 && datos != null)
    {
      String d = "[";
      for (int i = 0; i < datos.length; i++)
      {
        d +=  (int)datos[i] + ",";
      }
      d+="]";
      Log.v("SPOTLINKER","%%%%%%%%%%%%% NUMERO SIN CODIFICAR %%%%%%%%%%%%%% ="+ d);
    }

    return numeroRecibido;
  }

  /**
   * Returns the decrypted payload of one frame, or null when the socket is null or unconnected, on
   * an error, or when ReceiveData itself yields null.
   */
  public byte[] recibirMensaje()
  {
    byte[] datos = null;
    try
    {
      if (socketChat != null && socketChat.isConnected())
      {
        datos = ReceiveData(socketChat);
      }
    }
    catch (Exception ex)
    {
      Log.v("SPOTLINKER","Error al recibir el mensaje del socketChat",ex);
      ex.printStackTrace();
    }
    if (socketChat == null)
    {

    }
    else if (!socketChat.isConnected())
    {

    }
    return datos;
  }

  //Metodo que envia un mensaje al servidor del chat de desconexion de sala
  public boolean enviarMensajeDesconectarDeSala(final int numMensaje, final long idSala, String alias, int codSesion)
  {
    boolean correcto = false;
    try
    {
      // The (int) cast keeps only the low 32 bits of idSala, so 4294967297L is sent as 1; the
      // other senders narrow their long ids the same way.
      CliSrvDesconectarDeSala mensajeDesconectar = new CliSrvDesconectarDeSala((int)idSala,alias,codSesion);
      byte[] mensajeASN = mensajeDesconectar.encodeConNumeroDeMensaje(numMensaje);

      // When the socket is not connected, nothing is sent and false is returned without a log
      // line; a null socketChat throws here and ends in the catch below.
      if (socketChat.isConnected())
      {
        if (SendData(socketChat, mensajeASN))
        {
          correcto = true;
        }
        else
        {
          Log.v("SPOTLINKER","ERROR, no se ha podido enviar el mensaje 'enviarMensajeDesconectarDeSala()'");
        }
      }
    }
    catch (Exception ex)
    {
      Log.v("SPOTLINKER","Excepcion, excepcion en enviarMensajeDesconectarDeSala(): ", ex);
    }
    return correcto;
  }

  //Metodo que envia un mensaje al servidor del chat para enviar un mensaje a un usuario en concreto
  public boolean enviarMensajeConMensajeAUsuario(final int numMensaje, final long idSala, final String alias, final int codSesion, final String mensaje, final String aliasDestino)
  {
    boolean correcto = false;
    try
    {
      // aliasDestino names the receiving user; the server routes on it, and this method only
      // encodes and sends.
      CliSrvEnviarMensajeAUsuario mensajeEnviarAUsuario = new CliSrvEnviarMensajeAUsuario((int)idSala,alias,codSesion,mensaje,aliasDestino);
      byte[] mensajeASN = mensajeEnviarAUsuario.encodeConNumeroDeMensaje(numMensaje);
      if (socketChat.isConnected())
      {
        if (SendData(socketChat, mensajeASN))
        {
          correcto = true;
        }
        else
        {
          Log.v("SPOTLINKER","ERROR, no se ha podido enviar el mensaje 'enviarMensajeConMensajeAUsuario()'");
        }
      }
    }
    catch (Exception ex)
    {
      Log.v("SPOTLINKER","Excepcion, excepcion en enviarMensajeConMensajeAUsuario(): ", ex);
    }
    return correcto;
  }

  //Metodo que envia un mensaje al servidor del chat para enviar un mensaje a todos los usuarios de una sala
  public boolean enviarMensajeConMensajeATodos(final int numMensaje, final long idSala, final String alias, final int codSesion, final String mensaje)
  {
    boolean correcto = false;
    try
    {
      // Same flow as the single-user send, minus a destination alias, so the server gets only the
      // room, sender and text.
      CliSrvEnviarMensajeATodos mensajeEnviarAUsuario = new CliSrvEnviarMensajeATodos((int)idSala,alias,codSesion,mensaje);
      byte[] mensajeASN = mensajeEnviarAUsuario.encodeConNumeroDeMensaje(numMensaje);

      if (socketChat.isConnected())
      {
        if (SendData(socketChat, mensajeASN))
        {
          correcto = true;
        }
        else
        {
          Log.v("SPOTLINKER","ERROR, no se ha podido enviar el mensaje 'enviarMensajeConMensajeATodos()'");
        }
      }
    }
    catch (Exception ex)
    {
      Log.v("SPOTLINKER","Excepcion, excepcion en enviarMensajeConMensajeATodos(): ", ex);
    }
    return correcto;
  }

  //Metodo que envia un mensaje de actualizacion de los usuarios de una sala
  public boolean enviarMensajeActualizarUsuarios(final int numMensaje, final long idSala, final String alias, final int codSesion, final int pTipoChat)
  {
    boolean correcto = false;
    try
    {
      // pTipoChat travels in the request next to room, alias and session code; its values are not
      // interpreted here.
      CliSrvActualizarUsuarios mensaje = new CliSrvActualizarUsuarios((int)idSala,alias,codSesion,pTipoChat);
      byte[] mensajeASN = mensaje.encodeConNumeroDeMensaje(numMensaje);
      if (socketChat.isConnected())
      {
        if (SendData(socketChat, mensajeASN))
        {
          correcto = true;
        }
        else
        {
          Log.v("SPOTLINKER","ERROR, no se ha podido enviar el mensaje 'enviarMensajeActualizarUsuarios()'");
        }
      }
    }
    catch (Exception ex)
    {
      Log.v("SPOTLINKER","Excepcion en enviarMensajeActualizarUsuarios(): ", ex);
    }
    return correcto;
  }

  //Metodo que envia un mensaje al servidor del chat para cambiar de sala el chat
  public boolean enviarMensajeCambiarDeSalaOChat(final int numMensaje, final long idSala, final String alias, final int codSesion, final int tipoChat)
  {
    boolean correcto = false;
    try
    {
      // Despite the variable name, this builds a CliSrvCambiarEstadoSala request carrying
      // tipoChat.
      CliSrvCambiarEstadoSala mensajeDesconectar = new CliSrvCambiarEstadoSala((int)idSala,alias,codSesion, tipoChat);
      byte[] mensajeASN = mensajeDesconectar.encodeConNumeroDeMensaje(numMensaje);

      if (socketChat.isConnected())
      {
        if (SendData(socketChat, mensajeASN))
        {
          correcto = true;
        }
        else
        {
          Log.v("SPOTLINKER","ERROR, no se ha podido enviar el mensaje 'enviarMensajeCambiarDeSalaOChat()'");
        }
      }
    }
    catch (Exception ex)
    {
      Log.v("SPOTLINKER","Excepcion, excepcion en enviarMensajeCambiarDeSalaOChat(): ", ex);
    }
    return correcto;
  }

  /**
   * Socket.isConnected reports whether a connect ever succeeded, so it stays true after the socket
   * is closed; a true result does not guarantee the peer is still reachable.
   */
  public boolean estaConectado()
  {
    boolean conectado= false;
    if (socketChat != null)
    {
      conectado = socketChat.isConnected();
    }
    return conectado;
  }

  /**
   * Returns false when there is no socket or when shutdown or close throws, and true when the
   * socket exists but never connected, in which case nothing is closed.
   */
  public boolean desconectarConServidor()
  {
    boolean correcto = true;
    if(socketChat!=null)
    {
      if(socketChat.isConnected())
      {
        try
        {
          // Each half is shut down only if still open, because shutting down an already shut-down
          // half throws and would skip the close below.
          if (!socketChat.isInputShutdown())
          {
            socketChat.shutdownInput();
          }
          if (!socketChat.isOutputShutdown())
          {
            socketChat.shutdownOutput();
          }
          socketChat.close();
        }
        catch (Exception ex)
        {
          Log.v("SPOTLINKER","Error al desconectar con el servidor de recepcion de info: ",ex);
          // A second close is attempted so the descriptor is released even when a shutdown step
          // threw; its own failure is ignored.
          try {
            socketChat.close();
          } catch (Exception exCierre) {
          }
          correcto = false;
        }
      }
    }
    else
      correcto = false;
    return correcto;
  }
  
  public boolean enviarMensajeConexionASalaSinEntrar(final int numMensaje,final long idLocal,final long idSala, final String alias, final int codSesion)
  {
    boolean correcto = false;
    try
    {
      // Besides the ids, alias and session code, the request carries ApplicationState.VERSION_APP,
      // so the server receives the client version with this request.
      CliSrvConexionASalaSinEntrar mensajeEntrada = new CliSrvConexionASalaSinEntrar(((int) idLocal), ((int) idSala), alias, codSesion, ApplicationState.VERSION_APP);
      byte[] mensajeASN = mensajeEntrada.encodeConNumeroDeMensaje(numMensaje);
      if (socketChat.isConnected())
      {
        if (SendData(socketChat, mensajeASN))
        {
          correcto = true;
        }
        else
        {
          Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje 'enviarMensajeConexionASalaSinEntrar()'");
        }
      }
    }
    catch(Exception ex)
    {
      Log.v("SPOTLINKER", "Excepcion, excepcion en enviarMensajeConexionASalaSinEntrar(): ", ex);
    }
    
    return correcto;
  }
  ////////////////////////////
  // Funciones de envio y recepcion
  ///////////////////////////////////////////////////////

    public boolean SendData(Socket sock, byte[] dataSinAES)
    {
        boolean correcto = false;
        // Encryption runs outside the try, so an exception from encriptarAES or a null aes goes up
        // to the caller instead of producing false; every caller shown wraps the call in its own
        // try.
        byte[] data  = aes.encriptarAES(dataSinAES);
        int total    = 0;        // how many bytes we've sent
        int size     = data.length; // the message size
        int dataLeft = size;     // data left to send (minus header)
        // The header holds the encrypted length, not the plain length, and is written unencrypted
        // ahead of the payload.
        byte[] dataSize = Conversiones.intToByteArray(size);

        try
        {
            salida.write(dataSize);

            // The first pass writes all dataLeft bytes at once and then moves total forward by the
            // full length, so a non-empty payload takes one pass: 37 encrypted bytes go out as the
            // 4-byte header, then 37 bytes, after which total is 37 and dataLeft is 0.
            while(total < size)
            {
                salida.write(data, total,  dataLeft);
                salida.flush();

                total += data.length;
                dataLeft -= data.length;
            }
            // For an empty encrypted payload the loop is skipped and 0 equals 0, so only the
            // header is sent and the result is still true.
            if(total == data.length)
            {
                correcto = true;
            }
        }
        catch (Exception ex)
        {
            return correcto;
        }

        return correcto;
    }

    /**
     * Each frame is a 4-byte length header followed by that many encrypted bytes. The result is
     * decrypted only when the whole payload arrived and is not empty; otherwise the result is
     * null. On any exception null is returned. The sock
     * argument is not read; the stream comes from entrada.
     */
    public byte[] ReceiveData(Socket sock)
    {
        byte[] bs = null;
        int size = 0;       // the message size
        byte[] dataSize = new byte[4];
        try
        {
            // first check the size
            dataSize = leerDatos(4);
            // The 4 header bytes are turned into the payload length that the next read waits for.
            size = Conversiones.byteArrayToInt(dataSize);
            // A negative size makes leerDatos throw, so null is returned; a size of 0 yields an
            // empty array, which the check below rejects, so null is returned too.
            byte[] data = leerDatos(size);

            // leerDatos never returns more than size bytes, so this holds only when exactly size
            // non-empty bytes arrived, which is the condition for decrypting.
            if (data.length >= size && data.length > 0)
            {
                bs = aes.desencriptarAES(data);
            }

        }
        catch (Exception e)
        {
            return null;
        }

        return bs;
    }

//Funcion de recepcion de mensajes sin condicion
public byte[] ReceiveData()
{
    // Same framing and null rules as ReceiveData(Socket); both read from entrada.
    byte[] bs = null;
    int size = 0;       // the message size
    byte[] dataSize = new byte[4];
    try
    {
        // first check the size
        dataSize = leerDatos(4);
        size = Conversiones.byteArrayToInt(dataSize);
        byte[] data = leerDatos(size);

        if (data.length >= size && data.length > 0)
        {
            bs = aes.desencriptarAES(data);
        }

    }
    catch (Exception e)
    {
        return null;
    }

    return bs;
}


  // Lee hasta 'size' bytes de la entrada; el buffer crece segun llegan los datos
  private byte[] leerDatos(final int size) throws IOException
  {
    // Rejects negative lengths, such as a corrupted header decoding to a negative int, before any
    // buffer is sized from them.
    if (size < 0)
    {
      throw new IOException("Longitud de mensaje no valida: " + size);
    }
    // The capacity is capped at 8192, so a large declared length does not allocate everything up
    // front; the buffer grows only as bytes arrive.
    ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(size, 8192));
    byte[] trozo = new byte[Math.min(size, 8192)];
    int totalRecv = 0;
    while (totalRecv < size)
    {
      // Each read asks for at most the chunk size and never past the declared total; for size
      // 20000 the chunks are at most 8192, 8192 and 3616 bytes.
      int recv = entrada.read(trozo, 0, Math.min(trozo.length, size - totalRecv));
      // End of stream before the declared length is reached becomes an EOFException, which
      // ReceiveData turns into null.
      if (recv < 0)
        throw new EOFException();
      // A zero-byte read stops the loop, and the bytes collected so far are returned short, which
      // makes the length check in ReceiveData fail.
      if (recv == 0)
        break;
      buffer.write(trozo, 0, recv);
      totalRecv += recv;
    }
    return buffer.toByteArray();
  }

  /////////////////////////////////////////////////////////////
  //////////Funciones para enviar mensajes

  public boolean enviarMensajeDesconectarDeTodasLasSalas(final int numMensaje,final long idUsuario, final String alias, final int codSesion)
  {
    boolean correcto = false;
    try
    {
      // idUsuario is narrowed to int like the room ids elsewhere; the request carries the user,
      // alias and session code, with no room.
      CliSrvDesconectarDeTodasLasSalas mensajeDesconectar = new CliSrvDesconectarDeTodasLasSalas((int)idUsuario, alias,codSesion);
      byte[] mensajeASN = mensajeDesconectar.encodeConNumeroDeMensaje(numMensaje);
      if (socketChat.isConnected())
      {
        if (SendData(socketChat, mensajeASN))
        {
          correcto = true;
        }
        else
        {
          Log.v("SPOTLINKER","ERROR, no se ha podido enviar el mensaje CliSrvDesconectarDeTodasLasSalas");
        }
      }
    }
    catch(Exception ex)
    {
      Log.v("SPOTLINKER","Excepcion, excepcion en CliSrvDesconectarDeTodasLasSalas: ", ex);
    }
    return correcto;
  }

  public boolean enviarMensajeActualizarDatosDeUsuario(final int numMensaje,final long idUsuario, final String alias, final int codSesion)
  {
    boolean correcto = false;
    try
    {
      CliSrvActualizarDatosUsuario mActualizar;
      // The request carries user id, alias and session code only; which data the server refreshes
      // is decided on its side.
      mActualizar = new CliSrvActualizarDatosUsuario((int)idUsuario, alias,codSesion);
      byte[] mensajeASN = mActualizar.encodeConNumeroDeMensaje(numMensaje);
      if (socketChat.isConnected())
      {
        if (SendData(socketChat, mensajeASN))
        {
          correcto = true;
        }
        else
        {
          Log.v("SPOTLINKER","ERROR, no se ha podido enviar el mensaje CliSrvActualizarDatosUsuario");
        }
      }
    }
    catch(Exception ex)
    {
      Log.v("SPOTLINKER","Excepcion, excepcion en CliSrvActualizarDatosUsuario: ", ex);
    }
    return correcto;
  }

  public boolean enviarMensajeDeAviso(final int numMensaje, int pTipoAviso, String alias,String aliasDestino,  int codSesion, String mensaje, int idUsuario)
  {
    boolean correcto = false;
    try
    {
      // Field order for the request is aviso type, sender alias, destination alias, session code,
      // text and user id, as the constructor call shows; reordering arguments changes what the
      // server receives.
      CliSrvEnviarMensajeDeAviso mensajeAviso = new CliSrvEnviarMensajeDeAviso(pTipoAviso, alias, aliasDestino, codSesion, mensaje, idUsuario);
      byte[] mensajeASN = mensajeAviso.encodeConNumeroDeMensaje(numMensaje);

      if (socketChat.isConnected())
      {
        if (SendData(socketChat, mensajeASN))
        {
          correcto = true;
        }
        else
        {
          Log.v("SPOTLINKER","ERROR, no se ha podido enviar el mensaje CliSrvEnviarMensajeDeAviso()");
        }
      }
    }
    catch(Exception ex)
    {
      Log.v("SPOTLINKER","Excepcion en enviarMensajeDeAviso(): ", ex);
    }
    return correcto;
  }

    public boolean enviarMensajeActualizarTokenPushDeUsuario(final int numMensaje, Long idUsuario, String pass, String tokenPush, int idioma, int version) {
        boolean correcto = false;
        try {

            // A null idUsuario throws at intValue, which is caught and logged and gives false. The
            // request carries both ApplicationState.VERSION_APP and the caller's version argument,
            // plus ApplicationState.CLON and idioma.
            CliSrvActualizarTokenPushDeUsuario mActualizar = new CliSrvActualizarTokenPushDeUsuario(idUsuario.intValue(), pass, tokenPush, ApplicationState.VERSION_APP, ApplicationState.CLON, idioma, version);

            byte[] mensajeASN = mActualizar.encodeConNumeroDeMensaje(numMensaje);
            if (socketChat.isConnected()) {
                if (SendData(socketChat, mensajeASN)) {
                    correcto = true;
                } else {
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje CliSrvActualizarTokenPushDeUsuario");
                }
            }
        } catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en CliSrvActualizarTokenPushDeUsuario: ", ex);
        }
        return correcto;
    }

  public boolean enviarMensajeCerrarSesion(final int numMensaje, long idUsuario, String pass)
  {
    boolean correcto = false;
    try
    {
      // From here on, the senders catch exceptions without logging, so false is the only sign of a
      // failed or skipped send.
      CliSrvCerrarSesion mCerrarSesion = new CliSrvCerrarSesion((int) idUsuario, pass);
      byte[] mensajeASN = mCerrarSesion.encodeConNumeroDeMensaje(numMensaje);
      if (socketChat.isConnected())
      {
        if (SendData(socketChat, mensajeASN))
        {
          correcto = true;
        }
      }
    }
    catch(Exception ex)
    {

    }
    return correcto;
  }

  public boolean enviarMensajeAvisoAUsuariosDeSala(final int numMensaje, long idUsuario, String pass, long idSala, String mensaje)
  {
    boolean correcto = false;
    try
    {
      // The request carries user id, password, room id and text; the room id is narrowed to int as
      // elsewhere.
      CliSrvEnviarAvisoAUsuariosDeSala m = new CliSrvEnviarAvisoAUsuariosDeSala((int) idUsuario, pass, (int)idSala, mensaje);
      byte[] mensajeASN = m.encodeConNumeroDeMensaje(numMensaje);
      if (socketChat.isConnected())
      {
        if (SendData(socketChat, mensajeASN))
        {
          correcto = true;
        }
      }
    }
    catch(Exception ex)
    {

    }
    return correcto;
  }

  public boolean enviarMensajeConsultarUsuariosDeSalaEnZona(final int numMensaje,long idUsuario, String pass, long idSala)
  {
    boolean correcto = false;
    try
    {
      // Argument order in this request is user id, room id, then password, which differs from the
      // order of the method's own parameters.
      CliSrvConsultarUsuariosEnSalaDeZona mActualizar = new CliSrvConsultarUsuariosEnSalaDeZona((int) idUsuario, (int)idSala, pass);
      byte[] mensajeASN = mActualizar.encodeConNumeroDeMensaje(numMensaje);

      if (socketChat.isConnected())
      {
        if (SendData(socketChat, mensajeASN))
        {
          correcto = true;
        }
      }
    }
    catch(Exception ex)
    {

    }
    return correcto;
  }
}
