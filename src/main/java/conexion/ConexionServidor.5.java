package conexion;

import android.app.Activity;
import android.util.Log;

import elbeTia.Comentario;
import elbeTia.CondicionesDeSala;
import elbeTia.ConfiguracionDeSala;
import elbeTia.CredencialesUsuario;
import elbeTia.DatosUsuarioEnSala;
import elbeTia.Enumerados;
import elbeTia.UsuarioBloqueadoEnSala;

import evneLio.com.es.ApplicationState;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;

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
import selriVik.SrvPdaComentario;
import selriVik.SrvPdaCondicionesDeSala;
import selriVik.SrvPdaConfiguracionDeSala;
import selriVik.SrvPdaCredencialesUsuario;
import selriVik.SrvPdaUsuarioBloqueadoEnSala;

/**
 * Each method sends or receives exactly one message over the shared socket server. The send
 * methods catch every exception, so a null server, a null Long id or an encode failure all come
 * back as a plain false. The receive methods decode the bytes of one ReceiveData call as the type
 * they expect, so they must be called in the same order as the server's replies.
 */
public class ConexionServidor {
    Socket server   = null;



    public CondicionesDeSala recibirMensajeCondicionesDeSala(int numMensaje){
        CondicionesDeSala c= null;
        try{
            // Null comes back in three cases: no connection, no data, or a failed decode. A caller
            // cannot tell these cases apart.
            if(estaConectado()){
                byte[] datos = ReceiveData(server);
                if (datos != null) {
                    SrvPdaCondicionesDeSala m = new SrvPdaCondicionesDeSala();
                    boolean correcto = m.decode(datos);
                    if (correcto) {
                        // The last argument is always false for conditions built from this
                        // message.
                        c = new CondicionesDeSala(m.getIdSala(),m.getIdCondiciones(),
                                m.getTexto(), m.getTextoCorto(), m.getUrl(), m.getDejarEntrar(), false);
                    }
                }
            }
        }catch (Exception e){
        }
        return c;
    }


    public boolean enviarMensajeBloquearODesbloquearUsuarioEnSala(int numMensaje, Long idUsuario, String pass, long idSala, String aliasABloquear, int numHoras){
        boolean correcto = false;
        try {
            // intValue on a null Long throws, and the catch turns that into false. The (int) cast
            // wraps ids outside the int range; for example, 2147483648 becomes -2147483648. All
            // the casts of long ids below behave the same way.
            PdaSrvBloquearODesbloquearUsuarioEnSala mensajeSR = new PdaSrvBloquearODesbloquearUsuarioEnSala(idUsuario.intValue(), pass, (int)idSala, aliasABloquear,numHoras);
            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);
            // true only means SendData reported the bytes as sent. It says nothing about whether
            // the server accepted the request.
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
            // A fixed 0 is sent between the password and the room id.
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
     * Returns null unless exactly one message arrives and decodes as user credentials.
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


    /**
     * Longitude and latitude arrive as ints and are passed on unchanged. Any scaling has to be
     * done by the caller.
     */
    public boolean enviarMensajeDameSalasDeWifis(int pNumMensaje, int pIdUsuario, String pWifisDetectadas, int pLongitud, int pLatitud){
        boolean correcto = false;
        try {
            int idioma = Enumerados.Idiomas.INGLES.valor;
            // getDisplayLanguage names the language in the default locale's own language, so only
            // a Spanish default locale gives "español". Every other locale is sent as English. The
            // same check is repeated in the other senders that send a language.
            if (java.util.Locale.getDefault().getDisplayLanguage().equals("español")){
                idioma = Enumerados.Idiomas.ESPANOL.valor;
            }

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
            // ApplicationState.usuario must be set before this call. If it is null, the exception
            // is caught and the method returns false.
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
     * Every id is narrowed to int before encoding, so room and user ids must fit in the int range.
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
        // Starts as an empty list and is never set to null, so a count of zero or less or a lost
        // connection still returns a list, possibly empty. The comments method below returns null
        // instead when the count is zero or less.
        ArrayList<DatosUsuarioEnSala> lisUsuarios = new ArrayList<DatosUsuarioEnSala>();
        if (pNumUsuarios > 0) {
            // No more than 1000 messages are read here. For a count of 1500, only the first 1000
            // calls to ReceiveData are made, and the list holds at most 1000 entries.
            if (pNumUsuarios > 1000) {
                // Changing this limit also changes the largest capacity allocated for the list
                // just below.
                pNumUsuarios = 1000;
            }
            try {
                // Created before any read, so an exception partway through returns the users
                // already added rather than an empty list.
                lisUsuarios = new ArrayList<DatosUsuarioEnSala>(pNumUsuarios);
                if (estaConectado()) {
                    // One decoder is reused for every message. Each entry must be built from its
                    // getters right after decode and before the next read, because the next decode
                    // replaces the values.
                    SrvCliDatosUsuario m = new SrvCliDatosUsuario();
                    // Taken once before the loop, so every user in this batch is built against the
                    // same reference time, not a clock that moves while messages arrive.
                    Date fechaActual = new Date();
                    // A null read or a failed decode skips that user but still uses one pass of
                    // the loop, so the list can be shorter than the count asked for.
                    for (int i = 0; i < pNumUsuarios; i++) {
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
        // Null, not an empty list, when no comments are asked for. When comments are asked for but
        // the socket is not connected, the result is an empty list.
        ArrayList<Comentario> lisComentarios = null;
        if (pNumComentarios > 0){
            if (pNumComentarios > 1000){
                pNumComentarios = 1000;
            }
            try{
                // Created before reading, so an exception partway through returns the comments
                // already added instead of null.
                lisComentarios = new ArrayList<Comentario>(pNumComentarios);
                if(estaConectado()){
                    // The decoder is reused as in the user list, so values must be copied out of m
                    // before the next decode.
                    SrvPdaComentario m = new SrvPdaComentario();
                    for (int i =0; i < pNumComentarios; i++){
                        byte[] datos = ReceiveData(server);
                        boolean correcto;
                        if (datos != null) {
                            correcto = m.decode(datos);
                            if (correcto) {
                                // getFecha must not return null here. If it did, the exception
                                // would end the loop and keep only the comments added so far.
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


    public boolean enviarMensajeDameUsuariosDeSala(int numMensaje, int pIdUsuario, String pPassUsuario, int pIdSala, int pMinIdEntrada, int pMaxIdEntrada, int pTipoConsulta, boolean esStaffSala){
        boolean correcto = false;
        try {
            // The fixed 20 is sent with every request. Callers cannot change it through this
            // method.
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



    public boolean enviarMensajeActualizarTokenPushDeUsuario(int numMensaje, Long idUsuario, String pass, String tokenPush, int idioma, int version){
        boolean correcto = false;
        try {
            // The app version comes from ApplicationState.VERSION_APP, while version is the
            // caller's own argument. Both are sent.
            CliSrvActualizarTokenPushDeUsuario mActualizar = new CliSrvActualizarTokenPushDeUsuario(idUsuario.intValue(),pass,tokenPush,ApplicationState.VERSION_APP,ApplicationState.CLON,idioma,version);
            byte[] mensajeASN = mActualizar.encodeConNumeroDeMensaje(numMensaje);
            // This is the only sender that logs failures. A socket that is not connected still
            // returns false without any log line.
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

    public boolean enviarMensajeAnadirContactoEnAgenda(int numMensaje, long pIdUsuario, String pPass, String pAliasContacto, String pNombreContacto, String pApellidosContacto, long pIdSala, int pIdNivel, String pNotas, boolean pAvisarAlOtroUsu, String imei){
        boolean correcto = false;
        try {
            int idioma = Enumerados.Idiomas.INGLES.valor;
            String id = java.util.Locale.getDefault().getDisplayLanguage();
            if (id.equals("español")){
                idioma = Enumerados.Idiomas.ESPANOL.valor;
            }
            // TipoOperacion decides between add and modify. Both agenda methods build the same
            // message type.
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

    public boolean enviarMensajeModificarContactoDeAgenda(int numMensaje, long pIdUsuario, String pPass, String pAliasContacto, String pNombreContacto, String pApellidosContacto, int pIdNivel, String pNotas, boolean pAvisarAlOtroUsu, String imei){
        boolean correcto = false;
        try {
            int idioma = Enumerados.Idiomas.INGLES.valor;
            String id = java.util.Locale.getDefault().getDisplayLanguage();
            if (id.equals("español")){
                idioma = Enumerados.Idiomas.ESPANOL.valor;
            }
            // Modifying sends 0 in the room-id position, where adding sends the caller's room id.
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
}
