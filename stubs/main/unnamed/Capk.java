// Stand-in for the reader vendor's device controller library (see PosTerminal): the key record
// its listener reports. Every field is hex text.
package unnamed;

public class Capk {

	public String location;
	public String rid;
	public String index;
	public String exponent;
	public String size;
	public String modulus;
	public String checksum;
}
