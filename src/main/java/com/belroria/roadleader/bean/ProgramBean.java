package com.belroria.roadleader.bean;

import java.io.Serializable;

/**
 * A program of an FM room's schedule; an FM room carries its list. Nothing in it is read yet.
 */
public class ProgramBean implements Serializable {
}
