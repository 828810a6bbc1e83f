/*
 * Drives an expandable list of expectation groups in which each group has a single child row
 * holding a GridView of selectable options. getChildView picks the trabajo, ocio or deportes list
 * by group position and hands it to an AdapterExpectativasGridView. It sizes the grid so all its
 * cells show at once, and on each tap toggles that position in the same list. The three lists are
 * held by reference and returned by the getters, so the caller reads the user's choices from them.
 * The option count for each group comes from string array resources read once in the constructor.
 */
package adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.TextView;

import elbeTia.Enumerados;

import evneLio.com.es.R;

import java.util.ArrayList;

public class AdapterExpectativas extends BaseExpandableListAdapter {

    private String[] grupos;
    private ArrayList<Integer> trabajo;
    private ArrayList<Integer> ocio;
    private ArrayList<Integer> deportes;
	private Context context;
	/**
	 * These cell counts for each group are used only to compute the grid height.
	 */
	private int numTrabajo=0;
	private int numOcio=0;
	private int numDeportes=0;

    public AdapterExpectativas(Context context, String[] grupos, ArrayList<Integer> trabajo, ArrayList<Integer> ocio, ArrayList<Integer> deportes)
    {
      super();
      this.context = context;
      this.grupos = grupos;
      this.trabajo = trabajo;
      this.ocio = ocio;
      this.deportes = deportes;
      
      String[] paraContar;
      
      //trabajo
      paraContar = context.getResources().getStringArray(R.array.espectativas_trabajo );
      numTrabajo = paraContar.length;
      
      paraContar = context.getResources().getStringArray(R.array.espectativas_ocio );
      numOcio = paraContar.length;
      
      paraContar = context.getResources().getStringArray(R.array.espectativas_deportes );
      numDeportes = paraContar.length;  
    }

    @Override
    public boolean areAllItemsEnabled()
    {
      return true;
    }

    @Override
    public String getChild(int groupPosition, int childPosition)
    {
      // The child content is built entirely in getChildView, so this value carries no data.
      return "1";
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
      return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent)
    {
      // en convertView se recibe la ultima vista modificada del ListView
      // si es la primera vez o no le hemos hecho cambios se recibe nulo
      if (convertView == null) {
        // se infla el layout desde el archivo xml
        LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = infalInflater.inflate(R.layout.item_gridview_expectativas, null);
      }

      //se obtiene el GridView con los elementos del grupo
      final GridView label = (GridView) convertView.findViewById(R.id.gridview);
      
      // A new grid adapter is built on every call and bound to this group's list. Any position
      // matching neither TRABAJO nor OCIO falls through to deportes.
      AdapterExpectativasGridView adaptador = null;
			if (groupPosition == Enumerados.TipoGrupoExpectativa.TRABAJO.valor) {
				adaptador = new AdapterExpectativasGridView(context,groupPosition, trabajo); 
			} else if (groupPosition == Enumerados.TipoGrupoExpectativa.OCIO.valor ) { 
				adaptador = new AdapterExpectativasGridView(context,groupPosition, ocio); 
			} else { //deportes
				adaptador = new AdapterExpectativasGridView(context,groupPosition, deportes); 
			}
			label.setAdapter(adaptador);
      
      int numElementos = 0;
			// Deportes cells use a 95dp row height; the other two groups use 90dp.
			int ALTURA_FILA_DP=0;
			if (groupPosition == Enumerados.TipoGrupoExpectativa.TRABAJO.valor) {
				numElementos = numTrabajo;
				ALTURA_FILA_DP=90;
			} else if (groupPosition== Enumerados.TipoGrupoExpectativa.OCIO.valor) {
				numElementos = numOcio;
				ALTURA_FILA_DP=90;
			} else { //deportes
				numElementos = numDeportes;
				ALTURA_FILA_DP=95;
			}
			
			//Al ser tan grande el componente gridview no se ve entero y como tampoco cabe en un listview...
			//lo que pasa es que la pantalla se mueve hacia arriba y lo que no cabe se queda por debajo sin poder verse
			//por lo que hay que forzar que el GridView ocupe lo que necesita para que quede visible sin moverse
			float tamElementoPixelCol = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 84, context.getResources().getDisplayMetrics());
			float tamElementoPixelRow = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ALTURA_FILA_DP + 4, context.getResources().getDisplayMetrics());  
			// Columns are how many 84dp cells fit the parent width, and rows are the cell count
			// divided by the columns, rounded up. For example, at 3px per dp and a 1080px width,
			// 1080/252 gives 4 columns. Then 10 cells give 3 rows, and 3 rows of (90+4)dp = 282px
			// give a height of 846px.
			Double d =(double)Math.floor(parent.getWidth() / tamElementoPixelCol);
			int numFilas = (int) Math.ceil(numElementos/d);
			int GRID_HEIGHT = (int) Math.ceil(numFilas * tamElementoPixelRow);
			
			label.getLayoutParams().height = GRID_HEIGHT;
			
      
      label.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View v, int position,
						long id) {
					// The adapter is read back from the grid so the refill goes to the one
					// currently attached.
					AdapterExpectativasGridView adapter = (AdapterExpectativasGridView) label.getAdapter();
					if (groupPosition == Enumerados.TipoGrupoExpectativa.TRABAJO.valor) {
	      		// A tap toggles the position. remove gets Integer.valueOf so it deletes the
	      		// matching value, not the element at that index: with [5, 2], tapping 2 leaves
	      		// [5].
	      		if (trabajo.contains(position)) {
		      		trabajo.remove(Integer.valueOf(position));
		      	} else {
		      		trabajo.add(position);
		      	}
	      		// The refill passes the same list reference, so its effect is to trigger a redraw
	      		// of the cell backgrounds.
	      		adapter.refill(trabajo);
					} else	if (groupPosition == Enumerados.TipoGrupoExpectativa.OCIO.valor) {
						if (ocio.contains(position)) {
		      		ocio.remove(Integer.valueOf(position));
		      	} else {
		      		ocio.add(position);
		      	}
						adapter.refill(ocio);
					} else {
						if (deportes.contains(position)) {
							deportes.remove(Integer.valueOf(position));
		      	} else {
		      		deportes.add(position);
		      	}
						adapter.refill(deportes);
					}
				}      	

      });

      return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
      // Each group always has exactly one child, the grid itself.
      return 1;
    }

    @Override
    public String getGroup(int groupPosition)
    {
      return grupos[groupPosition];
    }

    @Override
    public int getGroupCount()
    {
      return grupos.length;
    }

    @Override
    public long getGroupId(int groupPosition)
    {
      // Ids are the positions themselves, which do not change because the group array is fixed.
      return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
      String group = getGroup(groupPosition);

      if (convertView == null) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = layoutInflater.inflate(R.layout.item_grupo_expectativa, null);
      }

      TextView grouptxt = (TextView) convertView.findViewById(R.id.tituloGrupo);
      grouptxt.setText(group);

      return convertView;
    }

    @Override
    public boolean hasStableIds()
    {
      return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
      return true;
    }
    
    /**
     * These getters return the live lists that the click listener mutates.
     */
    public ArrayList<Integer> getTrabajo() {
			return trabajo;
		}

		public ArrayList<Integer> getOcio() {
			return ocio;
		}

		public ArrayList<Integer> getDeportes() {
			return deportes;
		}

	
}
