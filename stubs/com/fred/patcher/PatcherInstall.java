// Stand-in for the com.fred.patcher library (a native binary-delta patcher), which no registry
// serves. a(patch, old, new) applies the VCDIFF delta in the patch file to the old file and writes
// the new file, returning 0 on success and 1 on any failure; the decoding is handed on to the
// vcdiff-core package from Maven Central.
package com.fred.patcher;

import com.davidehrmann.vcdiff.VCDiffDecoderBuilder;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class PatcherInstall {
    private PatcherInstall() {
    }

    public static int a(String patchPath, String oldPath, String newPath) {
        try (OutputStream out = new FileOutputStream(newPath)) {
            byte[] dictionary = Files.readAllBytes(Paths.get(oldPath));
            byte[] delta = Files.readAllBytes(Paths.get(patchPath));
            VCDiffDecoderBuilder.builder().buildSimple().decode(dictionary, delta, out);
            return 0;
        } catch (Exception e) {
            return 1;
        }
    }
}
