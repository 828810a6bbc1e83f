package conexion;
import android.os.Build;
import android.util.Log;

import elbeTia.Comentario;
import elbeTia.Enumerados;

import evneLio.com.es.ApplicationState;
import java.net.Socket;
import java.util.Date;
import java.util.Locale;

import selriVik.Conversiones;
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

/**
 * Each enviar method encodes one request tagged with numMensaje and writes it to server. Each
 * recibir method reads one reply and decodes it. Senders return true only when SendData reports
 * success. A socket that is not connected, a failed send, or any exception while building,
 * encoding or sending yields false. Such failures are only logged under the SPOTLINKER tag.
 */
public class ConexionServidor {
    /**
     * Must be assigned before any sender runs. While it is null, server.isConnected() throws
     * NullPointerException, which the catch turns into a false return.
     */
    Socket server;


    public boolean enviarMensajeAltaDeSalaDePago(int numMensaje, int idCliente, String nombreSala, Date fechaIni, Date fechaFin,
                                                 Date horaIni, Date horaFin, boolean esDePago, String foto,
                                                 String descripcion,String  descripcionLarga,  int estilo, String mac, int longitud, int latitud) {
        boolean correcto = false;
        try {
            PdaSrvAltaDeSalaDePago menAltaSala = new PdaSrvAltaDeSalaDePago(idCliente,   nombreSala,   fechaIni,   fechaFin,   horaIni,   horaFin,   esDePago,   foto,   descripcion,descripcionLarga, estilo, mac,  longitud,  latitud);
            // Encoding runs before the connection check, so an argument the encoder rejects also
            // ends in false even with a live socket.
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

    public boolean enviarMensajeAnadirSalaAWifi2(int numMensaje, int idSala, String mac, int longitud, int latitud, long idCliente) {
        boolean correcto = false;
        try {
            // The long client id is narrowed to int, and values past Integer.MAX_VALUE wrap, e.g.
            // 2147483648L becomes -2147483648.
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
     * Reads one reply and builds a Comentario from it. Returns null when not connected, when no
     * bytes arrive, when decode reports false, or when anything throws.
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
                        // Subtracts 1900 from the Date year offset, so the resulting calendar year
                        // equals the number getYear() held before: an offset of 2024 (calendar
                        // year 3924) becomes 124 (calendar year 2024). Without this line the
                        // instant handed to Comentario is 1900 years later.
                        fechaConHora.setYear(fechaConHora.getYear()-1900);
                        // getTime() passes milliseconds since the epoch, so Comentario receives
                        // the year-corrected instant rather than the Date object.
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

            // The long user id is narrowed to int, so ids past Integer.MAX_VALUE wrap to negative
            // values.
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


    public boolean enviarMensajeConsultarPerfilPublico(int numMensaje, long idUsuarioPet, String aliasAConsultar) {
        boolean correcto = false;
        try {

            // The third constructor argument is the only difference from
            // enviarMensajeConsultarPerfilProfesional: 1 here, 2 there. The rest of the request is
            // identical.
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

    public boolean enviarMensajeConsultarPerfilProfesional(int numMensaje, long idUsuarioPet, String aliasAConsultar) {
        boolean correcto = false;
        try {

            // Same request as enviarMensajeConsultarPerfilPublico except for the third argument, 2
            // here instead of 1.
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
     * Returns a non-null object whenever bytes arrive, because the decode result is not checked.
     * The object is assigned before decode runs, so an exception thrown inside decode still
     * returns the partly filled instance. The result is null only when not connected, when nothing
     * arrives, or when the read throws.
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
    public boolean enviarMensajeRecuperacionPass(int numMensaje, String correo) {
        boolean correcto = false;
        try {
            // Spanish is chosen only when the default locale names its own language exactly
            // "español", which is what a Spanish default locale yields. Every other locale falls
            // back to English.
            int idioma = Enumerados.Idiomas.INGLES.valor;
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
    public boolean enviarMensajeModificarPass(int numMensaje, String alias, String nuevoPass, String codRecuperacion) {
        boolean correcto = false;
        try {
            // Same language rule as enviarMensajeRecuperacionPass: Spanish only for an "español"
            // default locale, English otherwise.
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

    public boolean enviarMensajeComprobarPassUsuario(int numMensaje, String pAlias, String pPass) {
        boolean correcto = false;
        try {

            // Sent as "android-" plus the OS release string, e.g. "android-13".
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

    public boolean enviarMensajeDameDatosDeUsuario( int numMensaje, String pAlias,long idUsuario)
    {
        boolean correcto = false;
        try {
            // The long user id is narrowed to int, as in the other senders; 2147483648L would be
            // sent as -2147483648.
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
     * Same contract as recibirDatosPerfilPublico. Any bytes that arrive produce a non-null object
     * whatever decode does, and the result is null only when not connected, nothing arrives, or
     * the read throws.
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

    public boolean enviarMensajeRegistrarUsuarioYDispositivo(int numMensaje, String nombre, String apellidos,
                                                             String alias, String email, String foto, String pass, String imei,
                                                             String marca, String modelo, int sexo, Date fNacimiento, int latitud, int longitud)
    {
        boolean correcto = false;
        try {

            // Same language rule as enviarMensajeRecuperacionPass.
            int idioma = Enumerados.Idiomas.INGLES.valor;
            String id= Locale.getDefault().getDisplayLanguage();
            if (id.equals("español")) {
                idioma = Enumerados.Idiomas.ESPANOL.valor;
            }
            // The message constructor takes longitud before latitud, the reverse of this method's
            // own parameter order. Keep that crossing whenever either list is edited, or the two
            // coordinates swap.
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

    public boolean enviarMensajeDameDatosPropiosDePerfil(int numMensaje, Long idUsuario, String pass, int tipoPerfil ){

        boolean correcto = false;
        try {

            // Unboxing a null idUsuario throws NullPointerException here, so the method returns
            // false without sending. Ids beyond int range are truncated by intValue().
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
     * Same contract as recibirDatosPerfilPublico. A non-null result means only that bytes arrived,
     * not that decode succeeded.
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

    public boolean enviarMensajeConsultarUltimasSalasCreadas(int numMensaje, String imei) {
        boolean correcto = false;
        try {
            // Takes the id from the current user in ApplicationState. If no user is set or its id
            // is null, the call throws, the catch returns false, and nothing is sent.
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
     * Overload without the religion parameter, selected by callers that pass one int fewer.
     * Compilation keeps both only because their parameter counts differ.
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


}
