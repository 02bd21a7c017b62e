/*
 * Response shape that ElviRenConfig uses to size command 772. The order of the three add calls
 * fixes the field order, and each buffer stays reachable as a final field.
 */
package elviren;

import R.ByteBuf;
import tee.ta.CommandBuilder;

public final class ElviRenKeyBuffers extends CommandBuilder {
  public final ByteBuf keyTag;
  public final ByteBuf keyLen;
  public final ByteBuf keyData;

  public ElviRenKeyBuffers() {
    ByteBuf byteBuf = new ByteBuf(10);
    this.add(byteBuf);
    this.keyTag = byteBuf;

    byteBuf = new ByteBuf(6);
    this.add(byteBuf);
    this.keyLen = byteBuf;

    byteBuf = new ByteBuf(2064);
    this.add(byteBuf);
    this.keyData = byteBuf;
  }
}
