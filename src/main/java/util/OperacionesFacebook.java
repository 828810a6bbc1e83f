package util;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

import evneLio.com.es.R;

import fragments.interiorSala.ListadoComentariosFragment;

import java.util.List;

/**
 * Publicaciones en el muro de Facebook con la sesion activa (SDK 3.x).
 */
public class OperacionesFacebook {

	/**
	 * Publica en me/feed el texto con la imagen y el pie dados. Si la sesion aun no tiene los
	 * permisos de publicacion se piden y se sale: quien llama vuelve a publicar cuando la sesion
	 * se actualiza (ListadoComentariosFragment lo hace con pendingPublishReauthorization).
	 */
	public static void publishStory(List<String> permisos, final Activity actividad, String imagen, String caption, String texto,
			Fragment fragment) {
		Session session = Session.getActiveSession();
		if (session == null || !session.isOpened()) return;

		if (!session.getPermissions().containsAll(permisos)) {
			if (fragment instanceof ListadoComentariosFragment)
				((ListadoComentariosFragment) fragment).pendingPublishReauthorization = true;
			Session.NewPermissionsRequest peticion = fragment != null ? new Session.NewPermissionsRequest(fragment, permisos)
					: new Session.NewPermissionsRequest(actividad, permisos);
			session.requestNewPublishPermissions(peticion);
			return;
		}

		Bundle parametros = new Bundle();
		parametros.putString("message", texto);
		parametros.putString("caption", caption);
		parametros.putString("picture", imagen);
		parametros.putString("link", imagen);
		if (fragment instanceof ListadoComentariosFragment)
			((ListadoComentariosFragment) fragment).conectadoFb = false;

		Request.Callback callback = new Request.Callback() {
			public void onCompleted(Response response) {
				FacebookRequestError error = response.getError();
				if (error != null) Log.e("OperacionesFacebook", "Error al publicar en facebook: " + error.getErrorMessage());
				Toast toast = Toast.makeText(actividad.getApplicationContext(),
						actividad.getString(error == null ? R.string.mensajeEnviado : R.string.errorConexionFb), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		};
		new Request(session, "me/feed", parametros, HttpMethod.POST, callback).executeAsync();
	}
}
