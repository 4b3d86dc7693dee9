/*
 * Robolectric tests for the download screen. One checks that "Regresar" requests MainActivity and
 * finishes the screen. The other seeds the server's cartera table and a login role, fills the
 * screen's fields, and clicks download. It then compares the app's local table against expected
 * rows. The download posts its toasts from another thread, so every check waits in esperaElFinal,
 * which idles the main looper until the final toast appears.
 */
package com.example.omegamovilfinasi4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/** Downloads from the server that .ci/run starts. */
@RunWith(RobolectricTestRunner.class)
public class DescargarCarteraTest {

    private static final String URL = "jdbc:postgresql://localhost:5433/ofinasi4";
    /**
     * Each test method gets a fresh screen, already created, started and resumed by setup().
     */
    private final DescargarCartera pantalla = Robolectric.buildActivity(DescargarCartera.class).setup().get();

    @Test
    public void regresarAbreMainActivityYCierraLaPantalla() {
        pantalla.findViewById(R.id.btnRegresar).performClick();

        assertEquals(MainActivity.class.getName(),
                shadowOf(pantalla).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pantalla.isFinishing());
    }

    @Test
    public void descargaSoloLosPrestamosDelUsuarioEnSuSucursal() throws Exception {
        try (Connection servidor = DriverManager.getConnection(URL, "postgres", "postgres");
             Statement st = servidor.createStatement()) {
            // Wiping cartera and recreating the role makes each run start from the same server
            // state, and lock_timeout bounds how long this role's queries wait on a lock.
            st.execute("delete from cartera");
            st.execute("drop role if exists cobrador1");
            st.execute("create role cobrador1 login password 'clave1'");
            st.execute("alter role cobrador1 set lock_timeout = '3s'");
            // Only Ana and Beto match both cobrador1 and sucursal4; Carla differs in branch and
            // Dora in user, so both filters are exercised.
            prestamo(servidor, 10, "Ana", "cobrador1", "sucursal4");
            prestamo(servidor, 11, "Beto", "cobrador1", "sucursal4");
            prestamo(servidor, 12, "Carla", "cobrador1", "sucursal2");
            prestamo(servidor, 13, "Dora", "cobrador2", "sucursal4");
        }
        pantalla.txtServidor.setText("localhost");
        pantalla.txtUsuarioD.setText("cobrador1");
        pantalla.txtPasswordD.setText("clave1");
        // Each expected row keeps 19 of the 26 inserted values, dropping the seven from the branch
        // through the value 2; for id 10, 110 is id+100, 30 is id+20 and 40 is id+30.
        List<String> esperados = List.of(
                "110|10|C10|Ana|P10|10.1|10.2|10.3|10.4|10.5|10.6|10.7|10.8|30|semanal|cobrador1|40|2027-01-10|Calle 10",
                "111|11|C11|Beto|P11|11.1|11.2|11.3|11.4|11.5|11.6|11.7|11.8|31|semanal|cobrador1|41|2027-01-11|Calle 11");

        try (Connection ocupado = DriverManager.getConnection(URL, "postgres", "postgres");
             Statement st = ocupado.createStatement()) {
            // With autocommit off, the table lock is held until this connection closes, so the
            // download's query blocks meanwhile.
            ocupado.setAutoCommit(false);
            st.execute("lock table cartera");
            descarga();
            // The screen answers while the server is busy, before lock_timeout ends the query.
            assertNull(ShadowToast.getTextOfLatestToast());
        }
        // Leaving the try closes the locking connection, which releases the lock so the blocked
        // query can finish.
        esperaElFinal();
        assertEquals(esperados, filasLocales());
        // One toast per downloaded row, carrying the client name.
        assertTrue(ShadowToast.showedToast("Descargando: Ana"));
        assertTrue(ShadowToast.showedToast("Descargando: Beto"));
        assertEquals("Descarga Completa", ShadowToast.getTextOfLatestToast());

        // A second download leaves the same two rows, so rows are not duplicated locally.
        descarga();
        esperaElFinal();
        assertEquals(esperados, filasLocales());

        // A failed login leaves the local table empty, so the rows from the earlier download are
        // not kept.
        pantalla.txtPasswordD.setText("otra");
        descarga();
        esperaElFinal();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error de conexion"));
        assertEquals(List.of(), filasLocales());
    }

    private void descarga() {
        // Clearing toasts first makes the later checks see only this download's messages.
        ShadowToast.reset();
        pantalla.findViewById(R.id.btnDescargar).performClick();
    }

    /** Runs the toasts that the download thread posts, until its last one. */
    private static void esperaElFinal() throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds. String.valueOf turns a missing toast
        // into "null", which never matches. (?s) lets ".*" span multi-line error text.
        for (int i = 0; i < 1000 && !String.valueOf(ShadowToast.getTextOfLatestToast()).matches("(?s)Descarga Completa|Error.*"); i++) {
            Thread.sleep(10);
            // Runs the messages the download thread posted to the main looper, including its
            // toasts.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Values differ in every column, so a value read from the wrong column shows. */
    private static void prestamo(Connection servidor, int id, String nombre, String usuario, String sucursal) throws Exception {
        Object[] fila = {id + 100, id, "C" + id, nombre, "P" + id, id + .1, id + .2, id + .3, id + .4, id + .5, id + .6,
                id + .7, id + .8, id + 20, "semanal", usuario, sucursal, "555", Date.valueOf("2026-01-01"), 12, 5.5, 900.0, 2,
                id + 30, Date.valueOf("2027-01-" + id), "Calle " + id};
        // One placeholder plus 25 repeated gives 26, one per value in fila; setObject indexes from
        // 1.
        try (PreparedStatement st = servidor.prepareStatement("insert into cartera values (?" + ",?".repeat(25) + ")")) {
            for (int i = 0; i < fila.length; i++) {
                st.setObject(i + 1, fila[i]);
            }
            st.executeUpdate();
        }
    }

    private List<String> filasLocales() {
        List<String> filas = new ArrayList<>();
        // Rows are ordered by prestamoid so the list order is fixed. Each column is read as text
        // and joined with "|", the same shape as the expected strings.
        try (Cursor c = new ConectaBD(pantalla, "ofinasi4", null, 1).getReadableDatabase()
                .rawQuery("select * from ofinasi4 order by prestamoid", null)) {
            while (c.moveToNext()) {
                List<String> columnas = new ArrayList<>();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    columnas.add(c.getString(i));
                }
                filas.add(String.join("|", columnas));
            }
        }
        return filas;
    }
}
