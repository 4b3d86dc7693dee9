/*
 * Downloads a branch's loan portfolio from a PostgreSQL server into the local ofinasi4 SQLite
 * table. The screen presets the connection fields. The download button copies all six fields and
 * starts a background thread. That thread empties the local table, connects over JDBC, calls the
 * server function sclientemovil with user and branch, and inserts each returned row. Progress and
 * errors reach the user as toasts posted back to the UI thread, while the back button opens
 * MainActivity and closes this screen.
 */
package com.example.omegamovilfinasi4;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DescargarCartera extends AppCompatActivity {

    public EditText txtUsuarioD;
    public EditText txtPasswordD;
    public EditText txtSucursal;
    public EditText txtBD;
    public EditText txtServidor;
    public EditText txtPuerto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_descargar_cartera);

        txtUsuarioD = findViewById(R.id.txtUsuarioD);
        txtPasswordD = findViewById(R.id.txtPasswordD);
        txtSucursal = findViewById(R.id.txtSucursal);
        txtBD = findViewById(R.id.txtBD);
        txtServidor = findViewById(R.id.txtServidor);
        txtPuerto = findViewById(R.id.txtPuerto);

        final Button regresar = findViewById(R.id.btnRegresar);
        final Button descargar = findViewById(R.id.btnDescargar);

        // Branch, database name and port are preset and disabled, so only user, password and
        // server can be edited.
        txtUsuarioD.setText("");
        txtPasswordD.setText("");
        txtSucursal.setText("sucursal4");
        txtSucursal.setEnabled(false);
        txtBD.setText("ofinasi4");
        txtBD.setEnabled(false);
        txtServidor.setText("servidor1.example");
        txtPuerto.setText("5433");
        txtPuerto.setEnabled(false);

        regresar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent Salir = new Intent(v.getContext(), MainActivity.class);
                startActivityForResult(Salir, 0);
                finish();
            }
        });

        descargar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Field text is read here on the UI thread and copied into a final array, so the
                // background thread uses the values as they were when the button was pressed.
                final String[] datos = {txtUsuarioD.getText().toString(), txtPasswordD.getText().toString(), txtSucursal.getText().toString(), txtBD.getText().toString(), txtServidor.getText().toString(), txtPuerto.getText().toString()};
                // The download runs off the UI thread, one at a time.
                // The table is emptied before connecting, so a failed download leaves it empty
                // rather than holding the previous data.
                new Thread(new Runnable() {
                    public void run() {
                        synchronized (DescargarCartera.class) {
                            Limpia_Tabla();
                            Descarga_Registros(datos[0], datos[1], datos[2], datos[3], datos[4], datos[5]);
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Inserts one downloaded row, with parameters in the column order of the table created by
     * ConectaBD; each call opens and closes its own database handle, so a download of 50 rows
     * opens the database 50 times.
     */
    private void Llena_Tabla(final int iClienteID, final int iPrestamoID, final String sClave, final String sNombre, final String sNoPrestamo, final double fCapital, final double fInteres,
                             final double fMoratorio, final double fIva, final double fGtoCobranza, final double fTotal, final double fAbono, final double fDeposito, final int iFolioMovil,
                             final String sEsquema, final String sUsuarioID, final int iDiasAtraso, final String sFechaVencimiento, final String sDomicilio) {
        ConectaBD conectar = new ConectaBD(this, "ofinasi4", null, 1);
        SQLiteDatabase base = conectar.getReadableDatabase();

        // Text values are bound as parameters; String.valueOf keeps null values stored as "null"
        String cadena = "insert into ofinasi4 (clienteid ,prestamoid ,clave ,nombre, noprestamo ,capital, interes, moratorio, iva, gtocobranza, " +
                "total, abono, deposito, foliomovil, esquema, usuarioid, diasatraso, fechavencimiento, domicilio) values (?, ?, ?, " +
                "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                "?, ?, ?, ?, ?, ?)";
        // Placeholder order must match the column list above; ints and doubles are bound as boxed
        // Integer and Double values.
        base.execSQL(cadena, new Object[]{iClienteID, iPrestamoID, String.valueOf(sClave), String.valueOf(sNombre), String.valueOf(sNoPrestamo),
                fCapital, fInteres, fMoratorio, fIva, fGtoCobranza, fTotal, fAbono, fDeposito, iFolioMovil,
                String.valueOf(sEsquema), String.valueOf(sUsuarioID), iDiasAtraso, String.valueOf(sFechaVencimiento), String.valueOf(sDomicilio)});
        base.close();
    }

    /**
     * Removes every row from the local table before each download, so rows from an earlier
     * download are not mixed with new ones.
     */
    private void Limpia_Tabla() {
        ConectaBD conectar = new ConectaBD(this, "ofinasi4", null, 1);
        SQLiteDatabase base = conectar.getReadableDatabase();

        String cadena = "delete from ofinasi4";
        base.execSQL(cadena);
        base.close();
    }

    /** Shows a toast from the download thread. */
    private void Muestra_Aviso(final String sTexto, final int iDuracion) {
        // A Toast needs a thread with a Looper, so it is posted to the UI thread instead of being
        // shown from the download thread.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(DescargarCartera.this, sTexto, iDuracion).show();
            }
        });
    }

    /**
     * Connects, queries and fills the table in one pass; an SQLException at any step ends the
     * download with an error toast, and rows inserted before it stay in the table.
     */
    public void Descarga_Registros(String sUsuario, String sPassword, String sSucursal, String sBD, String servidor, String sPuerto) {
        Connection connection = null;
        try {
            try {
                // If the driver class cannot be loaded, only a toast is shown and execution still
                // goes on to the connection attempt.
                Class.forName("org.postgresql.Driver");
            } catch (ClassNotFoundException ex) {
                Muestra_Aviso("Error al registrar el driver de PostgreSQL:" + ex, Toast.LENGTH_LONG);
            }

            // Allows the network access should this run on the main thread
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            String ConnURL = "jdbc:postgresql://" + servidor + ":" + sPuerto + "/" + sBD;
            String SelectSQL;

            PreparedStatement st;
            ResultSet rs;

            connection = DriverManager.getConnection(ConnURL, ""+sUsuario, ""+sPassword);

            // User and branch go in as bound parameters of the server function rather than as
            // concatenated text.
            SelectSQL = "select * from sclientemovil(?,?);";

            st = connection.prepareStatement(SelectSQL);
            st.setString(1, sUsuario);
            st.setString(2, sSucursal);
            rs = st.executeQuery();
            while (rs.next()) {
                // Column 4 is the value stored in nombre, so one short toast appears per
                // downloaded row.
                Muestra_Aviso("Descargando: " + rs.getString(4), Toast.LENGTH_SHORT);

                // Result columns 1 to 16 map in order to the first sixteen table columns, columns
                // 17 to 23 are not read, and 24, 25 and 26 fill diasatraso, fechavencimiento and
                // domicilio.
                Llena_Tabla(rs.getInt(1), rs.getInt(2), rs.getString(3), rs.getString(4), rs.getString(5), rs.getDouble(6), rs.getDouble(7),
                        rs.getDouble(8), rs.getDouble(9), rs.getDouble(10), rs.getDouble(11), rs.getDouble(12), rs.getDouble(13), rs.getInt(14),
                        rs.getString(15), rs.getString(16), rs.getInt(24), rs.getString(25), rs.getString(26));

            }

            // Reached only after every returned row has been inserted without an exception.
            Muestra_Aviso("Descarga Completa", Toast.LENGTH_LONG);

            rs.close();
            st.close();
            connection.close();

        } catch (SQLException sqle) {
           // The toast text appends the exception's own message to the fixed prefix.
           Muestra_Aviso("Error de conexion" + sqle, Toast.LENGTH_LONG);
        } finally {
            // Closing the connection also closes its statement and result set.
            try {
                if (connection != null) connection.close();
            } catch (SQLException ignored) {
            }
        }
    }

}
