/*
 * Identifies a client through two paths that both end in guardar. ingresar sends one typed value
 * to getDataClient. When onResponseClientData gets no client back, it opens the registration form
 * with that value filled in. registrar first asks whether the e-mail is already a client's: if it
 * is, the client's data is fetched and flows back through onResponseClientData; if not,
 * guardarCliente registers it. guardar stores the e-mail and DNI in ApplicationData and closes the
 * screen.
 */
package com.lanmerix.cine.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.interfaces.ISyncClientData;
import com.lanmerix.cine.interfaces.ISyncExistClient;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.remote.pojos.ClientDataResponse;
import com.lanmerix.cine.remote.pojos.ExistClientResponse;
import com.lanmerix.cine.sync.SyncUtils;

/**
 * Identifies the user by e-mail or DNI; one who is not a client yet registers with a short form.
 * The e-mail and DNI are kept and the screen closes.
 */
public class LoginActivity extends AppCompatActivity implements ISyncClientData {

    /**
     * The id of the stored current complex, sent with every request here.
     */
    private long complejoId;
    private EditText etDato, etEmail, etNombre, etApellido, etDni, etTelefono;
    private View layoutRegistro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        complejoId = new Gson().fromJson(ApplicationData.getComplejoActual(this), Complejo.class).getIdUltracine();
        etDato = findViewById(R.id.et_dato);
        etEmail = findViewById(R.id.et_email);
        etNombre = findViewById(R.id.et_nombre);
        etApellido = findViewById(R.id.et_apellido);
        etDni = findViewById(R.id.et_dni);
        etTelefono = findViewById(R.id.et_telefono);
        layoutRegistro = findViewById(R.id.layout_registro);
        findViewById(R.id.btn_ingresar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ingresar();
            }
        });
        findViewById(R.id.btn_registrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registrar();
            }
        });
    }

    /**
     * An empty field is marked with an error but still returned as "", so callers check isEmpty
     * themselves.
     */
    private String texto(EditText editText) {
        String texto = editText.getText().toString().trim();
        if (texto.isEmpty()) {
            editText.setError(getString(R.string.empty_field));
        }
        return texto;
    }

    private void ingresar() {
        String dato = texto(etDato);
        if (!dato.isEmpty()) {
            // The answer arrives in onResponseClientData.
            new SyncUtils(this).getDataClient(complejoId, dato, this);
        }
    }

    @Override
    public void onResponseClientData(boolean success, ClientDataResponse response) {
        // The server must answer, report success and include a client. Anything else opens the
        // form.
        if (success && response.isExito() && response.getCliente() != null) {
            guardar(response.getCliente().getEmail(), response.getCliente().getDni());
        } else {
            String dato = etDato.getText().toString().trim();
            (dato.contains("@") ? etEmail : etDni).setText(dato);
            layoutRegistro.setVisibility(View.VISIBLE);
        }
    }

    private void registrar() {
        final String email = texto(etEmail);
        if (email.isEmpty()) {
            return;
        }
        // An e-mail that is already a client's is looked up; any other is registered.
        new SyncUtils(this).getIfUserIsClient(email, complejoId, new ISyncExistClient() {
            @Override
            public void onResponseExistClient(boolean success, ExistClientResponse response) {
                if (success && response.isExito()) {
                    // A known e-mail is stored with the DNI the server returns, not the one typed
                    // in the form.
                    new SyncUtils(LoginActivity.this).getDataClient(complejoId, email, LoginActivity.this);
                } else {
                    guardarCliente(email);
                }
            }
        });
    }

    private void guardarCliente(final String email) {
        // The DNI is optional, and an empty one is stored as 0.
        final String dni = etDni.getText().toString().trim();
        new SyncUtils(this).saveDataClient(email, complejoId, etNombre.getText().toString().trim(),
                etApellido.getText().toString().trim(), "", dni, etTelefono.getText().toString().trim(), new ISyncExistClient() {
                    @Override
                    public void onResponseExistClient(boolean success, ExistClientResponse response) {
                        if (success && response.isExito()) {
                            guardar(email, dni.isEmpty() ? 0 : Long.parseLong(dni));
                        } else {
                            // A refusal from the server shows its own message, while a failed
                            // request shows the no-connection text.
                            Toast.makeText(LoginActivity.this, success ? response.getMensaje() : getString(R.string.msg_sin_conexion), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void guardar(String email, long dni) {
        // The same e-mail is kept as both the registration e-mail and the user e-mail.
        ApplicationData.setRegistrationEmail(this, email);
        ApplicationData.setUserEmail(this, email);
        ApplicationData.setUserDni(this, dni);
        finish();
    }
}
