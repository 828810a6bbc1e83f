/*
 * Backs a contacts list view. Each row shows a contact's name, either the notes or up to five
 * expectation icons, and a photo taken from a shared bitmap cache or loaded by a DescargaImagen
 * task. The fast-scroll index maps sections "#" and A–Z to the first row whose name starts with
 * that letter, falling back to earlier letters when none does. The filter matches the typed text
 * against each full name and swaps the shown list. It keeps the unfiltered list in original and
 * the name strings in mListItem, and refill resets both so the next filter rebuilds them from the
 * new list.
 */
package adapters;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import elbeTia.ContactoAgenda;
import elbeTia.Enumerados;
import elbeTia.Expectativa;

import evneLio.com.es.R;

import imagenes.DescargaImagen;
import imagenes.UsosBitmap;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterContactosAgenda extends BaseAdapter implements SectionIndexer,Filterable {
    /**
     * Section labels in index order; index 0, "#", stands for names that start with a digit.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * List the rows are drawn from; refill and every filter result replace it, so positions always
     * refer to the list last published.
     */
    private ArrayList<ContactoAgenda> data;
    /**
     * Shared map from photo key to bitmap; a key mapped to null makes the row show the default
     * avatar instead of starting a download.
     */
    private HashMap<String, Bitmap> cache;
    private Activity activity;
    /**
     * Result of the last filter run; it is reset to a new empty list at the start of every run, so
     * after a run with empty text it is empty, not the full list.
     */
    private ArrayList<ContactoAgenda> filtro;
    /**
     * Unfiltered base list; filtering always reads from it, never from data, so shortening the
     * typed text widens the result again.
     */
    private ArrayList<ContactoAgenda> original;
    private boolean filtrando = false;
    /**
     * Full names built from original in the same order, so index i here matches original.get(i).
     */
    ArrayList<String> mListItem;
    private Drawable imagen = null;
    /**
     * Lookup from expectation id to its category and element; every id listed in a contact's
     * idsEspectativas must be a key here for the row to bind.
     */
    private HashMap<Integer,Expectativa> expectativas;
    private Expectativa e;
    /**
     * Icon arrays for the three expectation categories, each indexed by an expectation's
     * idElemento.
     */
    private TypedArray imagenesTrab;
    private TypedArray imagenesOcio;
    private TypedArray imagenesDep;
    /**
     * Placeholder avatar shown while a photo downloads; it is loaded once in the constructor and
     * shared by every row.
     */
    private Bitmap b2;

    public AdapterContactosAgenda(ArrayList<ContactoAgenda> contactos, HashMap<String, Bitmap> cache, Activity activity, HashMap<Integer,Expectativa> expectativas){
        this.data = contactos;
        this.expectativas = expectativas;
        this.activity = activity;
        this.cache = cache;
        b2 = UsosBitmap.CargarBitmapId(activity.getResources(), R.drawable.ic_avatar_usuario,400,400);
        imagenesTrab = activity.getResources().obtainTypedArray(R.array.imagenesExpectativasTrabajo);
        imagenesOcio = activity.getResources().obtainTypedArray(R.array.imagenesExpectativasOcio);
        imagenesDep = activity.getResources().obtainTypedArray(R.array.imagenesExpectativasDeportes);
    }

    @Override
    public int getCount() {
        // Counts the list currently shown, filtered or not.
        return data.size();
    }

    @Override
    public String getItem(int position) {
        // Returns the first name, which getPositionForSection reads with charAt(0), so every shown
        // name must be non-empty.
        return data.get(position).nombre;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    private class ViewHolder{
        TextView nombre;
        TextView descripcion;
        ImageView imagen;
        RelativeLayout expectativas;
        ImageView[] imagenes;
    }

    /**
     * Installs a new full list and makes it the base for filtering; clearing mListItem forces the
     * next filter to rebuild the names from it.
     */
    public void refill(ArrayList<ContactoAgenda> option) {
        data = option;
        original = data;
        mListItem = null;
        notifyDataSetChanged();
    }

    @Override
    public int getPositionForSection(int section) {

        // Walks from the requested section back toward "#", so a letter with no names lands on the
        // nearest earlier letter that has one; e.g. section 3 ("C") with no C names but some B
        // names returns the first B row.
        for (int i=section;i>=0;i--){

            for (int j=0;j<getCount();j++){
                // Section 0 matches names whose first character is any digit from 0 to 9.
                if (i==0){
                    // For numeric section
                    for (int k=0;k<=9;k++){
                        if (match(String.valueOf(getItem(j).charAt(0)),String.valueOf(k)))
                            return j;
                    }
                } else {
                    // With single-character arguments, match is a case-insensitive equality test
                    // of the first letter.
                    if (match(String.valueOf(getItem(j).charAt(0)),String.valueOf(mSections.charAt(i))))
                        return j;
                }
            }
        }
        // No row matched any section down to "#".
        return 0;
    }
    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        // One single-character label per entry in mSections, 27 in all.
        String[] sections = new String[mSections.length()];
        for (int i=0;i<mSections.length();i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    /**
     * Lowercases both strings and skips value characters until one equals the keyword's first
     * character. The rest of the keyword must then follow consecutively, and a mismatch after that
     * first matched character stops the scan. E.g. for value "carla" and keyword "ar", "c" is
     * skipped, "a" and "r" match, j reaches 2, and the result is true.
     */
    private boolean match(String pvalue, String pkeyword){

        boolean ok=false;
        String value = pvalue.toLowerCase();
        String keyword=pkeyword.toLowerCase();

        // A keyword longer than the value returns false without scanning.
        if (value!=null && keyword!=null && keyword.length()<=value.length()){
            int i=0,j=0;
            do {

                if (keyword.charAt(j)==value.charAt(i)){
                    i++;
                    j++;
                } else {
                    if (j>0) break;

                    i++;
                }

            } while (i<value.length() && j<keyword.length() );

        if (j==keyword.length())
           ok=true;

        }

        return ok;
    }

    @Override
    public Filter getFilter() {
        // Filter runs performFiltering on a worker thread and publishResults on the UI thread.
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Replaces only the shown list; original is left untouched.
                data = (ArrayList<ContactoAgenda>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Read through getEstadoFiltro; true only while some text is typed.
                filtrando = constraint != null && constraint.length() != 0;
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values

                filtro = new ArrayList<ContactoAgenda>();

                // Only refill sets original, so the first filter after construction copies the
                // current list as the base.
                if(original==null) {
                    original =  new ArrayList<ContactoAgenda>(data);
                }

                // Built once per base list and reused by later keystrokes until refill clears it.
                if(mListItem==null) {
                    mListItem = new ArrayList<String>();
                    for (ContactoAgenda message : original) {
                        mListItem.add(message.nombre+" "+message.apellidos);
                    }
                }
                /********
                 *Si constraint tiene valor, se guardan en filtro los contactos de la lista original
                 *cuyo nombre completo (en minusculas) empieza por constraint o tiene una palabra que empieza por el.
                 *Si no, se devuelve la lista original.
                 ********/
                if(constraint != null && constraint.length() != 0) {
                    // A name passes if it starts with the text or has a word that does; e.g. "ana
                    // lopez" passes for "an" and for "lo" (" lo" follows a space), but not for
                    // "pez".
                    constraint = constraint.toString().toLowerCase();
                    for(int i = 0; i < mListItem.size(); i++) {
                        String data = mListItem.get(i);
                        if(data.toLowerCase().startsWith(constraint.toString()) || data.toLowerCase().contains(" "+constraint.toString())) {
                            filtro.add(original.get(i));
                        }
                    }
                    // set the Filtered result to return
                    results.count = filtro.size();
                    results.values = filtro;
                } else {
                    // Empty text restores the whole base list.
                    results.count = original.size();
                    results.values = original;
                }
                return results;
            }


        };

        return filter;
    }

    public ArrayList<ContactoAgenda> getFiltro(){
        return filtro;
    }

    public boolean getEstadoFiltro(){
        return filtrando;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;

        // Reuses a recycled row only when it carries this adapter's holder.
        if(convertView!=null && convertView.getTag() instanceof ViewHolder)
        {
            holder = (ViewHolder)convertView.getTag();
        }else {

            LayoutInflater mInflater = LayoutInflater.from(activity);
            convertView = mInflater.inflate(R.layout.item_contacto_agenda, null);

            holder = new ViewHolder();

            holder.nombre = (TextView)convertView.findViewById(R.id.nombre);
            holder.descripcion = (TextView)convertView.findViewById(R.id.descripcion);
            holder.imagen = (ImageView) convertView.findViewById(R.id.imagen);
            holder.expectativas = (RelativeLayout) convertView.findViewById(R.id.expectativas);
            // Five icon slots, in layout order img1 to img5.
            holder.imagenes = new ImageView[]{null,null,null,null,null};
            holder.imagenes[0] = (ImageView)convertView.findViewById(R.id.img1);
            holder.imagenes[1] = (ImageView)convertView.findViewById(R.id.img2);
            holder.imagenes[2] = (ImageView)convertView.findViewById(R.id.img3);
            holder.imagenes[3] = (ImageView)convertView.findViewById(R.id.img4);
            holder.imagenes[4] = (ImageView)convertView.findViewById(R.id.img5);

            convertView.setTag(holder);
        }

        //----------pongo el nombre----------
        String n = data.get(position).nombre;
        // "S/D" marks a missing value, which is shown as blank.
        if(n.equals("S/D"))
            n = "";
        String ape = data.get(position).apellidos;
        if(ape.equals("S/D"))
            ape = "";
        holder.nombre.setText(n+" "+ape);

        //----------pongo las notas o la descripcion----------
        if(!data.get(position).notas.equals("S/D")) {
            holder.descripcion.setText(data.get(position).notas);
        } else {
            holder.descripcion.setText("");
        }

        //----------pongo la imagen----------
        //miro a ver si en la cache tenemos ya la imagen
        if (cache != null && cache.containsKey(data.get(position).foto)) {
            Bitmap b = cache.get(data.get(position).foto);
            if (b != null) {
               holder.imagen.setImageBitmap(b);
            } else {
                holder.imagen.setImageResource(R.drawable.ic_avatar_usuario);
            }
        } else {
            //con la cancelacion tenemos la posibilidad de cancelar una imagen y que no se keden imagenes atrancadas
            if (DescargaImagen.cancelarDuplicadoLoad(data.get(position).foto, holder.imagen)) {
                // Starts a 100x100 download that stores its result in the shared cache; until it
                // ends, the ImageView shows an AsyncDrawable2 holding the placeholder b2 and this
                // task.
                DescargaImagen ba = new DescargaImagen(holder.imagen, activity, 100, 100, 2, data.get(position).foto, 0, cache);
                DescargaImagen.AsyncDrawable2 asyncDrawable = new DescargaImagen.AsyncDrawable2(ba.a.getResources(), b2, ba);
                holder.imagen.setImageDrawable(asyncDrawable);
                ba.execute(0);
            }
        }

        //----------pongo las expectativas----------
        if(data.get(position).idsEspectativas.equals("0")) {
            // "0" means the contact has no expectations, so the notes are shown instead of the
            // icons.
            holder.expectativas.setVisibility(View.GONE);
            holder.descripcion.setVisibility(View.VISIBLE);
        } else {
            holder.expectativas.setVisibility(View.VISIBLE);
            holder.descripcion.setVisibility(View.GONE);
            String[] seleccionadas = data.get(position).idsEspectativas.split(",");
            // At most five icons fit; e.g. "3,7" gives longitud 2, fills slots 0 and 1, and the
            // loop below clears slots 2 to 4.
            int longitud = 5;
            if(seleccionadas.length < longitud)
                longitud = seleccionadas.length;
            for (int i = 0; i < longitud; i++) {
                // Each entry must parse as an integer and be a key of expectativas before its
                // fields are read.
                e = expectativas.get(Integer.valueOf(seleccionadas[i]));
                holder.imagenes[i].setImageBitmap(null);
                // The category picks the icon array, and idElemento is the index into it.
                if(e.idCategoria == Enumerados.TipoGrupoExpectativa.TRABAJO.valor) {
                    imagen = imagenesTrab.getDrawable(e.idElemento);
                } else if (e.idCategoria == Enumerados.TipoGrupoExpectativa.OCIO.valor) {
                    imagen = imagenesOcio.getDrawable(e.idElemento);
                } else if (e.idCategoria == Enumerados.TipoGrupoExpectativa.DEPORTES.valor) {
                    imagen = imagenesDep.getDrawable(e.idElemento);
                }
                holder.imagenes[i].setImageDrawable(imagen);
            }
            // Clears slots left over from a recycled row that showed more icons.
            for (int i = longitud; i < 5; i++) {
                holder.imagenes[i].setImageDrawable(null);
            }
        }

        return convertView;
    }
}
