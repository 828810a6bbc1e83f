/*
 * Shows the users present in a room as list rows. For rows the viewer may not see, the name,
 * company and position are replaced by random symbol strings and the photo by a cycling
 * placeholder. Other rows get real text and a cached or downloaded photo. Whether a row is masked
 * depends on esStaffSala, whether ApplicationState.usuario is invisible, the row's entry type and
 * staff type, and whether the row is the viewer's own alias. Each row also gets a background
 * colour by time in the room, an entry-type label, a staff badge and a message button. The
 * button's nuevoSms task finds or creates a conversation group before opening NuevoSmsActivity.
 * Taps on the image, name, company or position go through the shared click listener.
 */
package adapters;

import activities.mensajes.NuevoSmsActivity;
import activities.perfiles.PerfilProfesionalPubActivity;
import activities.perfiles.PerfilPublicoPubActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.DatosUsuarioEnSala;
import elbeTia.Enumerados;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.crashlytics.android.Crashlytics;

import imagenes.DescargaImagen;
import imagenes.UsosBitmap;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import aldeZo.Mensajes;

import util.Funciones;

/**
 * Muestra los datos de los usuarios en sala
 */
public class AdapterListaUsuarios extends BaseAdapter {
  /**
   * Thresholds in milliseconds for time in the room: at least 300000 (five minutes) gives orange,
   * and at least ROJO, 900000 (fifteen minutes), gives red.
   */
  private final int NARANJA = 300000;
  private final int ROJO = 900000;
  /**
   * Alphabet for masked text. N, its length of 8, is the bound passed to Random.nextInt, so each
   * masked character is one of these eight symbols.
   */
  private final String lenguaje = "@$%&?#!*";
  private final int N = lenguaje.length();
  private ArrayList<DatosUsuarioEnSala> data;
  private Activity activity;
  private HashMap<String, Bitmap> cache;
  private Bitmap avatarBitmap;
  private Bbdd bd;
  private int idSala;
  /**
   * Reference moment for measuring time in the room. Every row is measured against this same Date
   * passed in at construction.
   */
  private Date fechaActual;
  /**
   * Drawables for masked rows, chosen by row position modulo the array length.
   */
  private TypedArray imagenesInvisibles;

  public AdapterListaUsuarios(Activity activity, ArrayList<DatosUsuarioEnSala> data,
      HashMap<String, Bitmap> cache, int idSala, Bbdd bd, Date fechaActual, boolean esStaffSala) {
    this.data = data;
    this.activity = activity;
    this.cache = cache;
    // Decoded once at 400x400 and used as the placeholder behind every pending photo download.
    avatarBitmap =
        UsosBitmap.CargarBitmapId(this.activity.getResources(), R.drawable.ic_avatar_usuario, 400,
            400);
    this.bd = bd;
    this.idSala = idSala;
    this.fechaActual = fechaActual;
    imagenesInvisibles = activity.getResources().obtainTypedArray(R.array.imagenesInvisibles);
    this.esStaffSala = esStaffSala;
  }

  @Override
  public int getCount() {
    // A null list gives zero rows, so refill(null) empties the list.
    return (data != null) ? data.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    return 0;
  }

  @Override
  public boolean isEnabled(int position) {
    // Rows are never selectable as a whole; taps reach the app only through the listeners on the
    // row's child views.
    return false;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  public void refill(ArrayList<DatosUsuarioEnSala> tipo) {
    data = tipo;
    notifyDataSetChanged();
  }

  private class ViewHolder {
    ImageView gradiente;
    ImageView imagen, mascara;
    TextView nombre, empresa, cargo, staff;
    ImageButton mensaje;
    TextView qr;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup viewGroup) {
    try {
      ViewHolder holder;
      if (convertView != null && convertView.getTag() instanceof ViewHolder) {
        holder = (ViewHolder) convertView.getTag();
      } else {
        LayoutInflater mInflater = LayoutInflater.from(activity);
        convertView = mInflater.inflate(R.layout.item_listado_usuarios_sala, null);
        holder = new ViewHolder();
        holder.imagen = (ImageView) convertView.findViewById(R.id.imagen);
        holder.mascara = (ImageView) convertView.findViewById(R.id.mascara);
        holder.nombre = (TextView) convertView.findViewById(R.id.nombre);
        holder.empresa = (TextView) convertView.findViewById(R.id.empresa);
        holder.cargo = (TextView) convertView.findViewById(R.id.cargo);
        holder.mensaje = (ImageButton) convertView.findViewById(R.id.btnMensaje);
        holder.qr = (TextView) convertView.findViewById(R.id.qr);
        holder.gradiente = (ImageView) convertView.findViewById(R.id.gradiente);
        holder.staff = (TextView) convertView.findViewById(R.id.staff);
        convertView.setTag(holder);
      }

      Funciones f = Funciones.getFunciones(activity);
      f.setFonts(activity, convertView);

      // Usuarios en modo invisible no lo muestran el resto de usuarios no administradores
      // Los usuarios en modo invisible no ven a los usuarios normales
      if ((!esStaffSala && (data.get(position).tipoEntradaSala == Enumerados.TipoEntradaASala.INVISIBLE.valor || !ApplicationState.usuario.esInvisible || data
          .get(position).tipoStaff != Enumerados.TipoStaff.STAFF_SIMPLE.valor))
          && (ApplicationState.usuario.esInvisible || data.get(position).tipoEntradaSala == Enumerados.TipoEntradaASala.INVISIBLE.valor)
          && (!data.get(position).alias.equals(ApplicationState.usuario.alias))) {
        // Reached only when the row is masked. For example, a viewer who is not staff and not
        // invisible sees an invisible row masked. An invisible viewer also sees masked any row
        // whose tipoStaff is not STAFF_SIMPLE. An invisible viewer sees a visible STAFF_SIMPLE row
        // unmasked, because the first group is false.
        Random r = new Random();
        String random = "";
        int longi = 0;
        // "S/D" or "0" in nombreUsuario means no name, so the mask takes the alias length. The
        // masked text is then as long as the text the unmasked row would show.
        if (data.get(position).nombreUsuario.equals("S/D") || data.get(position).nombreUsuario.equals("0")) {
          longi = data.get(position).alias.length();
        } else {
          longi = data.get(position).nombreUsuario.length();
        }
        for (int i = 0; i < longi; i++) {
          random += lenguaje.charAt(r.nextInt(N));
        }
        holder.nombre.setText((CharSequence) random);
        Random r1 = new Random();
        random = "";
        if (data.get(position).empresaUsuario.equals("S/D") || data.get(position).empresaUsuario.equals("0")) {
          // A missing company gives length 0, so the masked company text is empty. The same holds
          // for a missing position below.
          longi = 0;
        } else {
          longi = data.get(position).empresaUsuario.length();
        }
        for (int i = 0; i < longi; i++) {
          random += lenguaje.charAt(r1.nextInt(N));
        }
        holder.empresa.setText((CharSequence) random);
        Random r2 = new Random();
        random = "";
        if (data.get(position).cargoUsuario.equals("S/D") || data.get(position).cargoUsuario.equals("0")) {
          longi = 0;
        } else {
          longi = data.get(position).cargoUsuario.length();
        }
        for (int i = 0; i < longi; i++) {
          random += lenguaje.charAt(r2.nextInt(N));
        }
        holder.cargo.setText((CharSequence) random);
        // With three placeholder drawables, position 4 uses index 1, so neighbouring masked rows
        // differ.
        int multiplo = position % imagenesInvisibles.length();
        holder.imagen.setImageDrawable(imagenesInvisibles.getDrawable(multiplo));
        holder.nombre.setTextColor(activity.getResources().getColor(R.color.grisMasClaro));
        holder.empresa.setTextColor(activity.getResources().getColor(R.color.grisMasClaro));
        holder.cargo.setTextColor(activity.getResources().getColor(R.color.grisMasClaro));
      } else {
        if (data.get(position).nombreUsuario.equals("S/D") || data.get(position).nombreUsuario.equals("0")) {
          // When the name is the "S/D" or "0" sentinel, the alias is shown in its place.
          holder.nombre.setText((CharSequence) data.get(position).alias);
        } else {
          holder.nombre.setText((CharSequence) data.get(position).nombreUsuario);
        }

        if (data.get(position).empresaUsuario.equals("S/D") || data.get(position).empresaUsuario.equals("0")) {
          // Visibility is set in both branches because a recycled row may have had the company
          // hidden or shown before.
          holder.empresa.setVisibility(View.GONE);
        } else {
          holder.empresa.setVisibility(View.VISIBLE);
          holder.empresa.setText((CharSequence) data.get(position).empresaUsuario);
        }

        if (data.get(position).cargoUsuario.equals("S/D") || data.get(position).cargoUsuario.equals("0")) {
          holder.cargo.setVisibility(View.GONE);
        } else {
          holder.cargo.setVisibility(View.VISIBLE);
          holder.cargo.setText((CharSequence) data.get(position).cargoUsuario);
        }

        // A cache key mapped to null falls back to the avatar resource and does not start a new
        // download.
        if (cache != null && cache.containsKey(data.get(position).foto)) {
          Bitmap b = cache.get(data.get(position).foto);
          if (b != null) {
            holder.imagen.setImageBitmap(b);
          } else {
            holder.imagen.setImageResource(R.drawable.ic_avatar_usuario);
          }
        } else {
          // A new DescargaImagen starts only when cancelarDuplicadoLoad returns true. The view
          // holds the AsyncDrawable2 that owns the task before execute runs.
          if (DescargaImagen.cancelarDuplicadoLoad(data.get(position).foto, holder.imagen)) {
            DescargaImagen descarga =
                new DescargaImagen(holder.imagen, activity, 100, 100, 2, data.get(position).foto, 0, cache);
            DescargaImagen.AsyncDrawable2 asyncDrawable =
                new DescargaImagen.AsyncDrawable2(descarga.a.getResources(), avatarBitmap, descarga);
            holder.imagen.setImageDrawable(asyncDrawable);
            descarga.execute(0);
          }
        }

        holder.mascara.setVisibility(View.GONE);
        holder.nombre.setTextColor(activity.getResources().getColor(R.color.textoOpcionMenu));
        holder.empresa.setTextColor(activity.getResources().getColor(R.color.gris66));
        holder.cargo.setTextColor(activity.getResources().getColor(R.color.gris66));
      }

      // Applied after f.setFonts, so for the name this bold face is the last one set.
      Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf");
      holder.nombre.setTypeface(tf);
      // Each tappable view stores its row position as a tag. The shared click listener reads it
      // back as an Integer to find the user.
      holder.nombre.setTag(position);
      holder.nombre.setOnClickListener(click);

      holder.empresa.setTag(position);
      holder.empresa.setOnClickListener(click);

      holder.cargo.setTag(position);
      holder.cargo.setOnClickListener(click);

      // En el caso de ser yo mismo el usuario no muestro el botón de enviar mensaje
      if (data.get(position).alias.equals(ApplicationState.usuario.alias)) {
        holder.mensaje.setVisibility(View.GONE);
      } else {
        holder.mensaje.setVisibility(View.VISIBLE);
      }

      // Built per bind so that the alias is looked up for the position this recycled row now
      // shows.
      holder.mensaje.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          nuevoSms tarea = new nuevoSms(data.get(position).alias);
          tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
      });

      // Device entry time minus the server-reported seconds in the room gives the real entry. For
      // example, if fechaEntradaEnDispositivo is 60 s before fechaActual and tiempoEnSeg is 300,
      // the difference is 360000 ms: at least NARANJA but below ROJO, so orange.
      long entradaReal = data.get(position).fechaEntradaEnDispositivo.getTime() - (data.get(position).tiempoEnSeg * 1000L);
      long diferenciaTiempo = fechaActual.getTime() - entradaReal;
      if (diferenciaTiempo >= ROJO) {
        holder.imagen.setBackgroundColor(Color.RED);
      } else if (diferenciaTiempo >= NARANJA) {
        holder.imagen.setBackgroundColor(activity.getResources().getColor(R.color.naranja));
      } else {
        holder.imagen.setBackgroundColor(activity.getResources().getColor(R.color.verdeLima));
      }

      holder.imagen.setTag(position);
      holder.imagen.setOnClickListener(click);

      // QR entries get the QR label and icon. Every other entry type, invisible included, gets the
      // "here now" label.
      if (data.get(position).tipoEntradaSala == Enumerados.TipoEntradaASala.QR.valor) {
        holder.qr.setText(R.string.accesoQR);
        holder.qr.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_qr, 0);
      } else {
        holder.qr.setText(R.string.aquiAhora);
        holder.qr.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_aqui_ahora, 0);
      }

      // The gradient and staff badge show only for STAFF_SIMPLE rows. An invisible STAFF_SIMPLE
      // row hides them unless the viewer is room staff.
      if (data.get(position).tipoStaff == Enumerados.TipoStaff.STAFF_SIMPLE.valor) {
        if (data.get(position).tipoEntradaSala == Enumerados.TipoEntradaASala.INVISIBLE.valor && !esStaffSala) {
          holder.gradiente.setVisibility(View.GONE);
          holder.staff.setVisibility(View.GONE);
        } else {
          holder.gradiente.setVisibility(View.VISIBLE);
          holder.staff.setVisibility(View.VISIBLE);
        }
      } else {
        holder.gradiente.setVisibility(View.GONE);
        holder.staff.setVisibility(View.GONE);
      }

      // Enabled for room staff. It is also enabled for an invisible viewer on a visible
      // STAFF_SIMPLE row, for a visible viewer on a visible row, and for the viewer's own row. &&
      // binds tighter than ||, so each pair forms its own alternative.
      holder.mensaje.setEnabled(esStaffSala
          || ((data.get(position).tipoEntradaSala != Enumerados.TipoEntradaASala.INVISIBLE.valor
              && ApplicationState.usuario.esInvisible && data.get(position).tipoStaff == Enumerados.TipoStaff.STAFF_SIMPLE
              .valor) || !ApplicationState.usuario.esInvisible
              && data.get(position).tipoEntradaSala != Enumerados.TipoEntradaASala.INVISIBLE.valor)
          || data.get(position).alias.equals(ApplicationState.usuario.alias));

    } catch (Exception e) {
      e.printStackTrace();
    }
    return convertView;
  }

  /**
   * crea una conversación para enviar mensajes a un usuario
   */
  private class nuevoSms extends AsyncTask<Void, Void, Integer> {
    /**
     * Written in doInBackground and read in onPostExecute. AsyncTask runs them in that order, so
     * the UI thread sees the final value.
     */
    int idGrupo;
    private String alias;
    long id = 0;

    public nuevoSms(String alias) {
      this.alias = alias;
    }

    @Override
    protected Integer doInBackground(Void... params) {
      try {
        Mensajes m = Mensajes.getMensajes();
        // A result of 0 from the local database means no group exists for this alias yet, so
        // Mensajes creates one. Only a positive id is kept. An exception or non-positive result
        // leaves idGrupo not positive, and no screen opens.
        idGrupo = bd.getIdGrupoUsuario(alias);
        if (idGrupo == 0) {
          idGrupo = m.nuevoGrupo(alias, activity);
        }
        if (idGrupo > 0) {
          id = idGrupo;
        }
      } catch (Exception e) {
        e.printStackTrace();
        Crashlytics.logException(e);
      }
      // The returned value is not read; onPostExecute works from the fields.
      return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
      if (idGrupo > 0) {
        Intent i = new Intent(activity, NuevoSmsActivity.class);
        // The group id is sent as a long, copied from idGrupo in the background step.
        i.putExtra("grupo", id);
        i.putExtra("idSala", idSala);
        i.putExtra("alias", alias);
        activity.startActivity(i);
      }
    }
  }

  /**
   * Shared by the image, name, company and position views of every row, using the position stored
   * in each view's tag.
   */
  View.OnClickListener click = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      int pos = (Integer) v.getTag();
      // Usuarios en modo invisible no lo muestran el resto de usuarios no administradores
      if (esStaffSala
          || !(data.get(pos).tipoEntradaSala == Enumerados.TipoEntradaASala.INVISIBLE.valor
              || data.get(pos).tipoStaff != Enumerados.TipoStaff.STAFF_SIMPLE.valor
              || !ApplicationState.usuario.esInvisible)
          || !(data.get(pos).tipoEntradaSala == Enumerados.TipoEntradaASala.INVISIBLE.valor
              || ApplicationState.usuario.esInvisible)
          || data.get(pos).alias.equals(ApplicationState.usuario.alias)) {
        // perfilVisible chooses the public or professional profile screen. Any other value leaves
        // the intent null, and nothing opens.
        int tipoPerfil = data.get(pos).perfilVisible;
        boolean estaEnAgenda = bd.estaEnAgenda(data.get(pos).alias);
        Intent i = null;
        if (tipoPerfil == Enumerados.TipoPerfil.PUBLICO.valor) {
          i = new Intent(activity, PerfilPublicoPubActivity.class);
        } else if (tipoPerfil == Enumerados.TipoPerfil.PROFESIONAL.valor) {
          i = new Intent(activity, PerfilProfesionalPubActivity.class);
        }

        String nombre = "";
        // The sentinel values "S/D" and "0" are passed on as an empty name rather than as text.
        if (!data.get(pos).nombreUsuario.equals("S/D") && (!data.get(pos).nombreUsuario.equals("0"))) {
          nombre = data.get(pos).nombreUsuario;
        }

        if (i != null) {
          i.putExtra("alias", data.get(pos).alias);
          i.putExtra("foto", data.get(pos).foto);
          i.putExtra("nombre", nombre);
          i.putExtra("idSala", idSala);
          i.putExtra("estaEnAgenda", estaEnAgenda);
          i.putExtra("obligatorio", false);
          // Started for a result with request code 1, so the hosting activity receives what the
          // profile screen returns.
          activity.startActivityForResult(i, 1);
        }
      } else if (!esStaffSala && ApplicationState.usuario.esInvisible && (data.get(pos).tipoEntradaSala == Enumerados.TipoEntradaASala.INVISIBLE.valor || data
          .get(pos).tipoStaff != Enumerados.TipoStaff.STAFF_SIMPLE.valor)) {
        // The invisible viewer cannot open this row because it is invisible or its tipoStaff is
        // not STAFF_SIMPLE.
        Toast toast =
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.noUsuPorInvisible),
                Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
      } else if (!ApplicationState.usuario.esInvisible && !esStaffSala
          && data.get(pos).tipoEntradaSala == Enumerados.TipoEntradaASala.INVISIBLE.valor) {
        // The visible, non-staff viewer is told that this user is invisible.
        Toast toast =
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.invisibleOtro),
                Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
      }
    }
  };
  /**
   * Like all field initializers, this runs before the constructor body despite its place in the
   * class. The constructor's assignment is therefore the value getView and the click listener
   * read.
   */
  private boolean esStaffSala = false;

}
