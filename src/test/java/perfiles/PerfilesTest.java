package perfiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import activities.perfiles.PerfilProfesionalActivity;
import activities.perfiles.PerfilProfesionalPubActivity;
import activities.perfiles.PerfilPublicoActivity;
import activities.perfiles.PerfilPublicoPubActivity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import evneLio.com.es.R;
import pruebas.PruebaConServidor;
import servidor.Estado;

/** Los perfiles público y profesional: uno los rellena y otro usuario los ve. */
public class PerfilesTest extends PruebaConServidor {

	@Test
	public void elPerfilPublicoQueRellenaUnoLoVeOtroYQuedaLaVisita() throws Exception {
		final Estado.Usuario ana = usuario("ana", "secreto");
		Estado.Usuario bea = usuario("bea", "secreto");
		sesionGuardada(ana);
		final PerfilPublicoActivity a = Robolectric.buildActivity(PerfilPublicoActivity.class).setup().get();
		final ListView lista = (ListView) a.findViewById(R.id.listaPerfil);
		esperar(() -> lista.getAdapter() != null && a.findViewById(R.id.progressbar).getVisibility() == View.GONE);

		lista.performItemClick(null, 1, 1);
		AlertDialog texto = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) texto.findViewById(R.id.texto)).setText("Me gusta el mar");
		texto.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperar(() -> true);
		lista.performItemClick(null, 4, 4);
		AlertDialog sexo = ShadowAlertDialog.getLatestAlertDialog();
		sexo.getListView().performItemClick(null, 2, 2);
		esperar(() -> true);
		((Button) a.findViewById(R.id.btnGuardar)).performClick();
		esperar(() -> a.isFinishing());
		assertEquals("Me gusta el mar", ana.perfilPublico.getTextoLibre());
		assertEquals(2, ana.perfilPublico.getSexo());

		sesionGuardada(bea);
		Intent i = new Intent().putExtra("alias", "ana").putExtra("foto", "S/F").putExtra("idSala", 0)
				.putExtra("nombre", "").putExtra("obligatorio", false).putExtra("estaEnAgenda", false);
		final PerfilPublicoPubActivity pub = Robolectric.buildActivity(PerfilPublicoPubActivity.class, i).setup().get();
		final TextView sobreMi = (TextView) pub.findViewById(R.id.textTextoLibre);
		esperar(() -> sobreMi.getText().length() > 0);
		assertEquals("Me gusta el mar", sobreMi.getText().toString());
		assertEquals("Mujer", ((TextView) pub.findViewById(R.id.textSexoEdad)).getText().toString());
		assertEquals(bea.id, (int) ana.visitas.get(0));
	}

	@Test
	public void elPerfilProfesionalSeCreaAlGuardarYLoVeOtro() throws Exception {
		final Estado.Usuario ana = usuario("ana", "secreto");
		usuario("bea", "secreto");
		sesionGuardada(ana);
		final PerfilProfesionalActivity a = Robolectric.buildActivity(PerfilProfesionalActivity.class,
				new Intent().putExtra("tipo", PerfilProfesionalActivity.PERFIL)).setup().get();
		esperar(() -> a.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		final Button guardar = (Button) a.findViewById(R.id.btnGuardar);
		guardar.performClick();
		escribir(a, 2, "Astilleros del Norte");
		escribir(a, 4, "Ingeniera naval");
		guardar.performClick();
		esperar(() -> ana.perfilProfesional != null);
		assertEquals("Astilleros del Norte", ana.perfilProfesional.getEmpresa());
		assertEquals("Ingeniera naval", ana.perfilProfesional.getPuestoActual());

		ana.tipoPerfilVisible = 2;
		sesionGuardada(servidor.estado.porAlias("bea"));
		Intent i = new Intent().putExtra("alias", "ana").putExtra("foto", "S/F").putExtra("idSala", 0)
				.putExtra("nombre", "").putExtra("obligatorio", false).putExtra("estaEnAgenda", false);
		final PerfilProfesionalPubActivity pub = Robolectric.buildActivity(PerfilProfesionalPubActivity.class, i).setup().get();
		final TextView empresa = (TextView) pub.findViewById(R.id.textEmpresa);
		esperar(() -> empresa.getText().length() > 0);
		assertEquals("Astilleros del Norte", empresa.getText().toString());
		assertEquals("Ingeniera naval", ((TextView) pub.findViewById(R.id.textPuesto)).getText().toString());
	}

	@Test
	public void elPerfilQueNoEsElVisibleNoSeEnsena() throws Exception {
		usuario("ana", "secreto");
		sesionGuardada(usuario("bea", "secreto"));
		Intent i = new Intent().putExtra("alias", "ana").putExtra("foto", "S/F").putExtra("idSala", 0)
				.putExtra("nombre", "").putExtra("obligatorio", false).putExtra("estaEnAgenda", false);
		final PerfilProfesionalPubActivity pub = Robolectric.buildActivity(PerfilProfesionalPubActivity.class, i).setup().get();
		esperar(() -> pub.getString(R.string.errorPerfilNoVisible).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(servidor.estado.porAlias("ana").visitas.isEmpty());
	}

	/** Escribe en el campo de la fila (el adaptador pasa el texto a la pantalla al perder el foco). */
	private static void escribir(PerfilProfesionalActivity a, int fila, String texto) {
		ListView lista = (ListView) a.findViewById(R.id.listaPerfil);
		EditText campo = (EditText) lista.findViewById(fila);
		campo.setText(texto);
		campo.getOnFocusChangeListener().onFocusChange(campo, false);
	}
}
