package com.fenlelia.jump2bot.comun;

public final class R {
  private R() {}
}
