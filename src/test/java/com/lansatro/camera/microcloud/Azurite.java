/*
 * Starts, at most once per process, a local Azurite blob server under node, then stops it on
 * demand or at JVM exit. The static `process` is the shared state: it is non-null while the server
 * runs, and both methods lock on the class. `start` runs its steps in order: install if needed,
 * make a certificate and trust it, map the host names in the hosts file, launch and wait for the
 * port. It calls `SimCloud.upload` only after that.
 */
package com.lansatro.camera.microcloud;

import com.ndk.api.sim.SimCloud;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The cloud's blob storage for the tests: Azurite (npm package azurite@3, installed into target/azurite
 * when missing) serving HTTPS on port 443 of a loopback address of its own, with a certificate made
 * now and trusted through javax.net.ssl.trustStore. The account's host names are pointed at that
 * address in the hosts file the test JVM reads (-Djdk.net.hosts.file, see pom.xml). Once it runs,
 * the simulated cameras upload their cloud recordings to it.
 */
final class Azurite {
    /**
     * Taken from `SimCloud` so the server's account and the simulated cameras' account are the
     * same.
     */
    static final String ACCOUNT = SimCloud.ACCOUNT, KEY = SimCloud.KEY, SUFFIX = SimCloud.SUFFIX;
    /**
     * Serves as both the keystore password for keytool and the certificate password given to
     * Azurite.
     */
    private static final String PASS = "azurite";
    private static Process process;

    private Azurite() {
    }

    static synchronized void start() throws Exception {
        if (process != null) return;
        File target = new File("target").getAbsoluteFile(), home = new File(target, "azurite");
        File main = new File(home, "node_modules/azurite/dist/src/blob/main.js");
        if (!main.isFile())
            run("npm", "install", "--prefix", home.getPath(), "--no-audit", "--no-fund", "--loglevel=error", "azurite@3");
        File work = Files.createTempDirectory(target.toPath(), "azurite-").toFile();
        // Two host names separated by a space: written as they are to the hosts file, and turned
        // into the SAN list by replacing the space. For example, "a b" becomes "dns:a,dns:b".
        String cert = new File(work, "cert.p12").getPath(), hosts = ACCOUNT + ".blob." + SUFFIX + " " + ACCOUNT
                + ".blob.core.windows.net";
        run(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", cert, "-storetype",
                "PKCS12", "-storepass", PASS, "-alias", "azurite", "-keyalg", "EC", "-dname", "CN=azurite",
                "-ext", "SAN=dns:" + hosts.replace(" ", ",dns:"), "-validity", "2");
        // These properties shape the JVM's default SSL context, so they take effect only if no
        // default TLS connection was made earlier.
        System.setProperty("javax.net.ssl.trustStore", cert);
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        Random r = new Random();
        // Gives 127.x.y.z with x in 1..250, y in 0..255 and z in 2..251, for example 127.37.200.9.
        // This address is never in 127.0.x.x.
        String address = "127." + (1 + r.nextInt(250)) + "." + r.nextInt(256) + "." + (2 + r.nextInt(250));
        File hostsFile = new File(System.getProperty("jdk.net.hosts.file"));
        List<String> lines = new ArrayList<String>();
        for (String l : Files.readAllLines(hostsFile.toPath()))
            if (!l.contains(".blob.")) lines.add(l);
        lines.add(address + " " + hosts);
        Files.write(hostsFile.toPath(), lines);
        File log = new File(work, "azurite.log");
        // `--inMemoryPersistence` keeps the blobs only while this process lives, so each start
        // begins with empty storage.
        ProcessBuilder pb = new ProcessBuilder("node", main.getPath(), "--blobHost", address, "--blobPort", "443",
                "--cert", cert, "--pwd", PASS, "--inMemoryPersistence", "--loose",
                "--skipApiVersionCheck", "--disableTelemetry", "--silent").redirectErrorStream(true)
                .redirectOutput(log).directory(work);
        pb.environment().put("AZURITE_ACCOUNTS", ACCOUNT + ":" + KEY);
        process = pb.start();
        Runtime.getRuntime().addShutdownHook(new Thread(Azurite::stop));
        long end = System.currentTimeMillis() + 30000;
        // Checks every 100 ms for up to 30 s, failing early if node exits; the error carries the
        // server's log.
        while (!listening(address)) {
            if (!process.isAlive() || System.currentTimeMillis() > end)
                throw new IllegalStateException("Azurite did not start: " + new String(Files.readAllBytes(log.toPath())));
            Thread.sleep(100);
        }
        // Uploads only once the port accepts connections, since nothing could receive the files
        // before then.
        SimCloud.upload();
    }

    static synchronized void stop() {
        if (process != null) process.destroy();
        process = null;
    }

    private static boolean listening(String address) {
        try (Socket s = new Socket()) {
            // 200 ms connect timeout; any failure counts as not listening yet.
            s.connect(new InetSocketAddress(address, 443), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // All merged output is read before `waitFor`, so the child cannot block on a full pipe; a
        // non-zero exit throws with the command and what it printed.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IllegalStateException(String.join(" ", cmd) + ": " + out);
    }
}
