/*
 * Declares the callbacks a fragment can call on whichever host activity is showing it. Through
 * them a fragment can swap content, report connection state, start a scan, load windows and save
 * the user profile without knowing the concrete menu activity.
 */
package activities.menuLateral;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

import elbeTia.ConfiguracionDeSala;
import elbeTia.DatosSala;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Esta interfaz es la que pueden usar los fragments independientemente del menú en
 * el que se encuentre.
 *
 */
public interface BaseAppInterface {
    public abstract void switchContent(Fragment fragment);

    public abstract void setEstadoConexion(int estadoConexion);

    public abstract void startScan(SherlockFragment fragment);

    public abstract void cargarVentana(int idVentana);

    /**
     * Overload of cargarVentana that also passes room data and a room configuration along with the
     * window id.
     */
    public abstract void cargarVentana(int idVentana, DatosSala remotePushSala, ConfiguracionDeSala remotePushConfig);

    public abstract void guardarPerfilUsuario(boolean primeraVez, Bitmap bitmap, String nombre, String apellidos, String email, boolean notificaciones, String ategoria, int id, boolean borrarFoto);

    public abstract void quitarQrMenu();



}
