package com.belroria.roadleader.bean;

import com.belroria.roadleader.entity.FmInfoEntity;

import java.io.Serializable;

/**
 * A program of an FM room's schedule (an entry of its programme list); an FM room carries its list.
 */
public class ProgramBean extends FmInfoEntity.ProlistBean implements Serializable {
}
