package com.renrelix.sozluk;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.renrelix.sozluk.permission.C2D_MESSAGE";
    }
}
