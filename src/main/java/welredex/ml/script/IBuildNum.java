/*
 * Prints a four-part dotted build number to standard output, one piece per print call.
 */
package welredex.ml.script;

class IBuildNum 
{
    public static void main(String[] args) 
    {
        System.out.print(17);
        System.out.print(".");
        System.out.print(0);
        System.out.print(".");
        System.out.print(10);
        System.out.print(".");
        System.out.println(6175);
    }
}
