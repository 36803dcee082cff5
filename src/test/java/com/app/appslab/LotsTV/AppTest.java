package com.app.appslab.LotsTV;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Shared by the tests: the back-end replacement on urlServer's port, and waits on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final Path DATOS = Paths.get("stubs/data");
    static BackendServer server;

    @Before
    public void iniciarServidor() {
        if (server == null) {
            int puerto = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.urlServer)).getPort();
            server = BackendServer.start(puerto, DATOS);
        }
        server.setDataDir(DATOS);
    }

    /** Serves a copy of the data with one file replaced (null content: file removed). */
    static void datos(String archivo, String contenido) throws Exception {
        Path dir = Files.createTempDirectory("datos");
        try (java.util.stream.Stream<Path> files = Files.list(DATOS)) {
            for (Path f : (Iterable<Path>) files::iterator) Files.copy(f, dir.resolve(f.getFileName()));
        }
        Files.deleteIfExists(dir.resolve(archivo));
        if (contenido != null) Files.write(dir.resolve(archivo), contenido.getBytes("UTF-8"));
        server.setDataDir(dir);
    }

    static void esperar(BooleanSupplier hecho) {
        for (int n = 0; n < 300 && !hecho.getAsBoolean(); n++) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Runs accion while urlServer's port takes requests and leaves them unanswered, as a stalled
     * server does, and gives how long accion took in ms. Then it breaks off those requests until
     * hecho holds, and the back-end replacement serves again.
     */
    static long sinRespuesta(Runnable accion, BooleanSupplier hecho) throws Exception {
        int puerto = server.port();
        server.stop();
        ServerSocket s = reintentar(() -> {
            ServerSocket nuevo = new ServerSocket();
            nuevo.setReuseAddress(true);
            nuevo.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto));
            return nuevo;
        });
        List<Socket> abiertas = new CopyOnWriteArrayList<>();
        Thread t = new Thread(() -> {
            try {
                while (true) abiertas.add(s.accept());
            } catch (IOException cerrado) {
            }
        });
        t.start();
        try {
            long inicio = System.nanoTime();
            accion.run();
            long ms = (System.nanoTime() - inicio) / 1000000;
            esperar(() -> {
                for (Socket c : abiertas) try {
                    c.close();
                } catch (IOException e) {
                }
                return hecho.getAsBoolean();
            });
            return ms;
        } finally {
            s.close();
            t.join();
            for (Socket c : abiertas) c.close();
            server = reintentar(() -> BackendServer.start(puerto, DATOS));
        }
    }

    /** The port of a closed listener can take a moment to free up. */
    static <T> T reintentar(Callable<T> paso) throws Exception {
        for (int n = 0; ; n++) {
            try {
                return paso.call();
            } catch (Exception e) {
                if (n == 100) throw e;
                Thread.sleep(50);
            }
        }
    }

    /** The next activity that a started, once the ad stand-in has reported its failure. */
    static Intent iniciada(Activity a) {
        esperar(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String dialogo() {
        esperar(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** The titles of a TabLayout's tabs. */
    static List<String> pestanas(Activity a, int id) {
        TabLayout t = a.findViewById(id);
        List<String> l = new ArrayList<>();
        for (int n = 0; n < t.getTabCount(); n++) l.add(String.valueOf(t.getTabAt(n).getText()));
        return l;
    }

    /** Row pos of the RecyclerView that page pagina of a ViewPager shows, laid out. */
    static View fila(ViewPager vp, int pagina, int pos) {
        shadowOf(getMainLooper()).idle();
        vp.setCurrentItem(pagina, false);
        shadowOf(getMainLooper()).idle();
        RecyclerView rv = (RecyclerView) ((android.support.v4.app.FragmentPagerAdapter) vp.getAdapter()).getItem(pagina).getView();
        return disponer(rv).findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Measures and lays out v on a 1080x1920 screen, as the host's layout pass would. */
    static <V extends View> V disponer(V v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
        return v;
    }
}
