/*
 * Builds a command shape whose only member is a KeyTypeWriter created with this builder.
 * ElviRenConfig sizes the responses of commands 769, 771, 773 and 774 from it, using selectors 3,
 * 0, 2 and 1.
 */
package elviren;

import tee.ta.CommandBuilder;
import tee.io.KeyTypeWriter;

public final class ElviRenSlot extends CommandBuilder {
  public final KeyTypeWriter table;

  public ElviRenSlot(int selector) {
    // Every selector, and any unknown one through default, runs the same KeyTypeWriter(this)
    // construction.
    switch (selector) {
      case 0:
      default:
        this.table = new KeyTypeWriter(this);
        break;
      case 1:
        this.table = new KeyTypeWriter(this);
        break;
      case 2:
        this.table = new KeyTypeWriter(this);
        break;
      case 3:
        this.table = new KeyTypeWriter(this);
        break;
      case 4:
        this.table = new KeyTypeWriter(this);
        break;
      case 5:
        this.table = new KeyTypeWriter(this);
        break;
    }
  }
}
