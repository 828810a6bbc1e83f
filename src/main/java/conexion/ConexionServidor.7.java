package conexion;
import elbeTia.DatosCheckin;
import elbeTia.Departamento;
import elbeTia.Enumerados;
import elbeTia.Notificacion;
import elbeTia.PeticionStaff;
import elbeTia.PeticionStaffDetallada;
import elbeTia.RegionSalaStaff;
import elbeTia.UsuarioCheckin;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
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
import selriVik.SrvPdaNotificacion;
import selriVik.SrvPdaPeticionesStaff;
import selriVik.SrvPdaPeticionesStaffDetallada;
import selriVik.SrvPdaRegionStaff;
import selriVik.SrvPdaUsuarioCheckin;

/**
 * Client side of the message exchange with the server over the socket in server. Each enviar
 * method encodes one request tagged with the caller's message number. It returns true only when
 * the socket reports connected and SendData succeeds. Any exception, including a null server, is
 * swallowed and yields false.
 */
public class ConexionServidor
{

  Socket server = null;

  ////////////////////////

  //FUNCIONES DE CONEXION CON EL SERVIDOR

  ////////////////////////

  public Notificacion recibirMensajeNotificacion()
  {
    // Stays null when not connected, when no data arrives, or when decoding fails. Callers cannot
    // tell these cases apart.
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
      // getDisplayLanguage() names the language in the default locale's own language, so "español"
      // matches only a Spanish default locale. Every other locale, including unusual spellings,
      // falls back to English.
      if (Locale.getDefault().getDisplayLanguage().equals("español"))
      {
        idioma = Enumerados.Idiomas.ESPANOL.valor;
      }

      // The user id is narrowed from long to int, so ids outside the int range wrap. For example,
      // 4294967301 (2^32 + 5) is sent as 5.
      PdaSrvVincularCuentaOtraApp mensajeSR
          = new PdaSrvVincularCuentaOtraApp((int) pIdUsuario,
              pPass, pTipoAppSpot, pTipoAppExterna, pIdOtraApp,
              pTokenOtraApp, idioma);
      byte[] mensajeASN
          = mensajeSR.encodeConNumeroDeMensaje(pNumMensaje);
      // isConnected() runs first, so nothing is encoded onto a socket that was never connected. If
      // server is null, the NullPointerException is caught and false is returned.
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
   * pIdsSalas is passed through as one string, and the same call is used both to enter and to
   * leave, selected by pEntrar.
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
   * Reads exactly pNumDep messages, one per department. A count of zero or less returns null, not
   * an empty list.
   */
  public ArrayList<Departamento> recibirMensajeListaDepartamentosDeSala(int pNumDep)
  {
    ArrayList<Departamento> lisDepartamentos = null;
    if (pNumDep > 0)
    {
      // Caps the read at 1000 messages, so a count of 5000 reads only the first 1000 here.
      if (pNumDep > 1000)
      {
        pNumDep = 1000;
      }
      try
      {
        // The list is assigned before reading, so an exception partway through still returns the
        // entries decoded so far.
        lisDepartamentos = new ArrayList<Departamento>(pNumDep);
        if (estaConectado())
        {
          // A single decoder is reused for every message. Each Departamento is built from its
          // getters right after decode, before the next message overwrites them.
          SrvPdaDepartamento m = new SrvPdaDepartamento();
          for (int i = 0; i
              < pNumDep; i++)
          {
            byte[] datos = ReceiveData(server);
            // A null or undecodable message still uses up one of the pNumDep reads, so the list
            // can be shorter than the count.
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
      // This constructor takes the upper bound before the lower one, so the arguments are passed
      // Max first. Swapping them here changes the range sent.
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
      // As with the staff variant, the upper bound comes before the lower bound in the
      // constructor.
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
   * Same reading rules as the department list. A count of zero or less returns null, the read is
   * capped at 1000, bad messages are skipped, and an exception returns the partial list.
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

  public boolean enviarMensajeAnadirCheckinUsuario(int numMensaje,
      long pIdUsuario, String pPassUsuario, long pIdSala,
      String pAliasParaCheckin, int pNumHabitacion, String pNombre,
      String pApellidos, Date pFechaSalida, int idPeticion)
  {
    boolean correcto = false;
    try
    {
      // idPeticion is sent as given, with no narrowing. The user and room ids are cast to int.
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
   * numMensaje is not used in the body. This reads the next message and decodes it as check-in
   * data.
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
   * Unlike the department and request lists, this one starts as an empty list. A count of zero or
   * less therefore returns an empty list, never null.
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
        // Replaced by a sized list, which is still returned partly filled if an exception occurs
        // during the loop.
        lisUsuariosCheckin = new ArrayList<UsuarioCheckin>(pNumPet);
        if (estaConectado())
        {
          // One decoder is reused across iterations. Each UsuarioCheckin copies the getter results
          // before the next decode.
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
   * Returns an empty list for a count of zero or less, or when not connected. The read is capped
   * at 1000 messages, and undecodable messages are skipped.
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
          // Reused for every region. Each RegionSalaStaff is built from the current decode before
          // the next message is read.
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

  public boolean enviarMensajeDameDatosCheckinDesdeStaff(int numMensaje,
      long pIdUsuario, String pPassUsuario, long pIdSala, String alias)
  {
    boolean correcto = false;
    try
    {
      // The alias identifies which guest's check-in the staff member is asking about within
      // pIdSala.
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
   * Decodes with the same message type as each entry of the staff request list. numMensaje is not
   * used in the body.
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
          // The detailed form also carries the staff member's alias, name, surname and photo after
          // the common request fields.
          SrvPdaPeticionesStaffDetallada m = new SrvPdaPeticionesStaffDetallada();
          boolean correcto = m.decode(datos);
          if (correcto)
          {
            // The request id is boxed with Long.valueOf for the PeticionStaffDetallada
            // constructor.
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

  public boolean enviarMensajeBuscarSalasConClave(int pNumMensaje,
      long pIdUsuario, Enumerados.TipoAppSpotlinker pTipoAppSpot,
      String pClaveBusq, int pIdSalaCotaMin, int pIdSalaCotaMax, int pLongitud,
      int pLatitud)
  {
    boolean correcto = false;
    try
    {
      // No password and no language are sent with this request. Both room id bounds and the
      // coordinates are ints, passed through unchanged.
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
